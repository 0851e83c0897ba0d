/*
 * Public constants that alias drawable ids: the primary, secondary and login action backgrounds,
 * and the header background.
 */
package recommendations2;

/**
 * Drawable resource ids of the matches header (app/matches): the action backgrounds and the banner.
 */
public final class Drawables {
    public static final int action_primary = R.drawable.matches_action_primary;
    public static final int action_secondary = R.drawable.matches_action_secondary;
    public static final int action_login = R.drawable.matches_action_login;
    public static final int header_background = R.drawable.matches_header_background;
}
