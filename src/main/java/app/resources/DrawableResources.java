/*
 * Holds the background drawable id and default_pin.
 */
package app.resources;

/**
 * Drawable resource ids by name.
 */
public final class DrawableResources {
  public static final int BACKGROUND_DRAWABLE = R.drawable.background_drawable;
  public static final int default_pin = R.drawable.default_pin;
}
