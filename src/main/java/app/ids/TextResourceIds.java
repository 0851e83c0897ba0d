/*
 * Holds two text resource ids as compile-time integer constants.
 */
package app.ids;

public final class TextResourceIds {

  public static final int firstResId = 2131952646;

  public static final int secondResId = 2131952647;

}
