/*
 * Avatar placeholder and medal drawables for the first, second, third and top-ten ranks.
 */
package app.resources;

/**
 * Drawable resource ids by name.
 */
public final class Drawables {
  public static final int avatar_placeholder = R.drawable.avatar_placeholder;
  public static final int medal_first = R.drawable.medal_first;
  public static final int medal_second = R.drawable.medal_second;
  public static final int medal_third = R.drawable.medal_third;
  public static final int medal_top_ten = R.drawable.medal_top_ten;
}
