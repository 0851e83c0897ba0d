/*
 * Holds one integer resource id, game_header_empty_gravity, as a public int constant.
 */
package app.resources;

/**
 * Integer resource ids by name.
 */
public final class Integers {
  public static final int game_header_empty_gravity = R.integer.game_header_empty_gravity;
}
