/*
 * Bool resource ids under their R names, in the mixed constant-case, camel-case and snake-case
 * styles those names use.
 */
package app.resources;

/**
 * Bool resource ids by name.
 */
public final class BooleanResources {
  /**
   * Resources.getBoolean resolves each id against the current configuration.
   */
  public static final int DARK_MODE = R.bool.dark_mode;
  public static final int STATUS_BAR_THEMED = R.bool.status_bar_themed;
  public static final int calendarEnabled = R.bool.calendar_enabled;
  public static final int configuredByResources = R.bool.configured_by_resources;
  public static final int controllerFlagEnabled = R.bool.controller_flag_enabled;
  /**
   * is_tablet, tabletEnabled and two_pane are three separate resources; changing one leaves the
   * others as they are.
   */
  public static final int is_tablet = R.bool.is_tablet;
  public static final int listEnabled = R.bool.list_enabled;
  public static final int loggingEnabled = R.bool.logging_enabled;
  public static final int settingsShowAnalyticsOptin = R.bool.settings_show_analytics_optin;
  public static final int settingsShowAnalyticsTrackUserId = R.bool.settings_show_analytics_track_user_id;
  public static final int showDebugMenu = R.bool.show_debug_menu;
  public static final int show_device_id = R.bool.show_device_id;
  public static final int sideMenuHideImage = R.bool.side_menu_hide_image;
  public static final int sidePanelEnabled = R.bool.side_panel_enabled;
  public static final int tabletEnabled = R.bool.tablet_enabled;
  public static final int terms_of_service_enabled = R.bool.terms_of_service_enabled;
  public static final int two_pane = R.bool.two_pane;
}
