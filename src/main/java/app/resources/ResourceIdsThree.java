/*
 * Exposes one style id, i, under the same name as its resource.
 */
package app.resources;

/**
 * Style resource ids by name.
 */
public final class ResourceIdsThree {
  public static final int i = R.style.i;
}
