/*
 * Holds one icon resource id as a compile-time integer constant.
 */
package app.ids;

public final class IconResourceIds {

  public static final int resId = 2130968969;

}
