/*
 * Base Glide resource for drawables. It holds one non-null drawable, warms up its bitmap or first
 * GIF frame on initialize, and hands out copies made from the drawable's constant state.
 */
package image.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

/**
 * An {@link Resource} wrapping an {@link Drawable}.
 *
 * @param <T> The type of the wrapped {@link Drawable}.
 */
public abstract class DrawableResource<T extends Drawable> implements
    Resource<T>, Initializable {
  protected final T drawable;

  public DrawableResource(T drawable) {
    // A null drawable fails here with a NullPointerException from checkNotNull.
    this.drawable = Preconditions.checkNotNull(drawable);
  }

  @Override
  public void initialize() {
    if (drawable instanceof BitmapDrawable) {
      ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
    } else if (drawable instanceof GifDrawable) {
      ((GifDrawable) drawable).getFirstFrame().prepareToDraw();
    }
  }

  @Override
  public final T get() {
    // Each call returns a new drawable that shares the constant state, so callers can change
    // bounds or alpha on their copy independently. Without a constant state, the one shared
    // instance is returned.
    Drawable.ConstantState constantState = drawable.getConstantState();
    if (constantState == null) {
      return drawable;
    }
    return (T) constantState.newDrawable();
  }
}
