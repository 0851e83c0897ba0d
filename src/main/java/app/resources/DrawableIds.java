/*
 * Four drawable ids. DrawableResources and Drawables hold more, so a drawable may be in any of the
 * three.
 */
package app.resources;

/**
 * Drawable resource ids by name.
 */
public final class DrawableIds {
  public static final int directionsIcon = R.drawable.directions_icon;
  public static final int emptyNetworkIcon = R.drawable.empty_network_icon;
  public static final int ic_game_scan = R.drawable.ic_game_scan;
  public static final int leaderboard_item_background = R.drawable.leaderboard_item_background;
}
