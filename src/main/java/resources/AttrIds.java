/*
 * Exposes R.color.text_color as textColor. The value is a resource id.
 */
package resources;

/**
 * Color resource ids by name.
 */
public final class AttrIds {
  public static final int textColor = R.color.text_color;
}
