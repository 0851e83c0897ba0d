/*
 * Holds one anim id, R.anim.slide_out.
 */
package app.resources;

/**
 * Anim resource ids by name.
 */
public final class AnimResources {
  public static final int slide_out = R.anim.slide_out;
}
