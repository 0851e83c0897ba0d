package image.drawable;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;

/**
 * Wraps an arbitrary {@link Drawable} as a {@link Resource}.
 */
final class PlainDrawableResource extends DrawableResource<Drawable> {
  private PlainDrawableResource(Drawable drawable) {
    super(drawable);
  }

  /**
   * Returns a new {@link Resource} wrapping the given {@link Drawable}, or {@code null} if
   * {@code Drawable} is {@code null}.
   *
   * @param drawable The drawable to wrap, may be {@code null}.
   */
  static Resource<Drawable> wrap(Drawable drawable) {
    return drawable != null ? new PlainDrawableResource(drawable) : null;
  }

  @Override
  public int getSize() {
    // The size is estimated at 4 bytes per pixel, with a minimum of 1. A 0×10 drawable gives 0,
    // which is raised to 1. An unsized -1×-1 drawable gives 4.
    return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight()
        * 4);
  }

  @Override
  public void recycle() {
    // Do nothing.
  }

  @Override
  public Class<Drawable> getResourceClass() {
    // Reports the runtime class, so a subclass type is returned instead of Drawable itself.
    return (Class<Drawable>) drawable.getClass();
  }
}
