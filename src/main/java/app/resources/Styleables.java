/*
 * resizableImageViewFixedRatio holds the position of the fixedRatio attribute within the
 * resizableImageView attribute array, which is how styled attributes are read.
 */
package app.resources;

/**
 * Styleable attribute arrays by name.
 */
public final class Styleables {
  public static final int[] resizableImageView = R.styleable.ResizableImageView;
  public static final int resizableImageViewFixedRatio = R.styleable.ResizableImageView_fixedRatio;
}
