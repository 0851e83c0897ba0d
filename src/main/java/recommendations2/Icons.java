/*
 * Constants that alias four drawable ids; icon_action maps to the interested drawable and
 * icon_login to the agenda login drawable.
 */
package recommendations2;

/**
 * Icon resource ids of the matches header actions (app/matches/ActionItem).
 */
public final class Icons {
    public static final int icon_default = R.drawable.ic_action_default;
    public static final int icon_action = R.drawable.ic_action_interested;
    public static final int icon_login = R.drawable.ic_agenda_login;
    public static final int icon_settings = R.drawable.ic_matches_settings;
}
