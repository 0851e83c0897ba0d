/*
 * Maps the view ids that the app's screens look up to int constants. The names come in several
 * styles: upper case, a capitalised prefix, camel case, and the snake-case resource name kept as
 * is. Because every field is a plain int, the compiler cannot tell a view id from a layout, menu
 * or string id, so passing the wrong kind still compiles. R is not imported, so it resolves within
 * app.resources.
 */
package app.resources;

/**
 * Id resource ids by name.
 */
public final class ViewIds {
  /**
   * BOTTOM_CONTAINER is upper case while the id it reads, bottom_container, is snake case; search
   * by resource name to find its uses in layouts.
   */
  public static final int BOTTOM_CONTAINER = R.id.bottom_container;
  /**
   * These three keep their prefixed names as they stand, and each maps to a lower-case resource
   * id.
   */
  public static final int PB_wv = R.id.pb_wv;
  public static final int VV_WebView = R.id.vv_web_view;
  public static final int WV_wv = R.id.wv_wv;
  public static final int actionIcon = R.id.action_icon;
  public static final int actionSubTitle = R.id.action_sub_title;
  public static final int actionTitle = R.id.action_title;
  public static final int actionsRecycler = R.id.actions_recycler;
  public static final int adList = R.id.ad_list;
  public static final int appcompat_id_coordinator_layout = R.id.appcompat_id_coordinator_layout;
  public static final int attendeeImage = R.id.attendee_image;
  public static final int attendeeName = R.id.attendee_name;
  public static final int attendees = R.id.attendees;
  public static final int attendeesEmpty = R.id.attendees_empty;
  /**
   * bottomBar and bottom_bar both read R.id.bottom_bar, so they always hold the same value and
   * find the same view. Repointing only one of them would split callers that expect a single bar.
   */
  public static final int bottomBar = R.id.bottom_bar;
  public static final int bottom_bar = R.id.bottom_bar;
  public static final int composeBar = R.id.compose_bar;
  /**
   * This is the content id of the R used in this package, not the platform's android.R.id.content.
   */
  public static final int content = R.id.content;
  public static final int detail_category = R.id.detail_category;
  public static final int detail_content = R.id.detail_content;
  public static final int detail_footer = R.id.detail_footer;
  public static final int detail_header = R.id.detail_header;
  public static final int detail_header_image = R.id.detail_header_image;
  public static final int detail_header_image_zoom_ic = R.id.detail_header_image_zoom_ic;
  public static final int detail_header_oval_image = R.id.detail_header_oval_image;
  public static final int detail_header_oval_image_zoom_ic = R.id.detail_header_oval_image_zoom_ic;
  public static final int detail_name = R.id.detail_name;
  public static final int detail_subtitle = R.id.detail_subtitle;
  public static final int emptyGame = R.id.empty_game;
  public static final int emptyIcon = R.id.empty_icon;
  public static final int emptySubtitle = R.id.empty_subtitle;
  public static final int emptyTitle = R.id.empty_title;
  public static final int game_action_children = R.id.game_action_children;
  public static final int game_action_description = R.id.game_action_description;
  public static final int game_action_image = R.id.game_action_image;
  public static final int game_action_limit = R.id.game_action_limit;
  public static final int game_action_points = R.id.game_action_points;
  public static final int game_action_title = R.id.game_action_title;
  public static final int game_fab_manual = R.id.game_fab_manual;
  public static final int game_fab_menu = R.id.game_fab_menu;
  public static final int game_fab_menu_button = R.id.game_fab_menu_button;
  public static final int game_fab_scan = R.id.game_fab_scan;
  public static final int game_message = R.id.game_message;
  public static final int game_my_code_image = R.id.game_my_code_image;
  public static final int game_my_code_text = R.id.game_my_code_text;
  public static final int game_rules_webview = R.id.game_rules_webview;
  public static final int game_stats_container = R.id.game_stats_container;
  /**
   * Generic names such as header, content and loading may match views in more than one layout; the
   * view lookup returns whichever match is under the view it starts from.
   */
  public static final int header = R.id.header;
  public static final int leaderboard_image = R.id.leaderboard_image;
  public static final int leaderboard_name = R.id.leaderboard_name;
  public static final int leaderboard_points = R.id.leaderboard_points;
  public static final int leaderboard_rank = R.id.leaderboard_rank;
  public static final int loading = R.id.loading;
  public static final int main_content = R.id.main_content;
  public static final int menu_back = R.id.menu_back;
  public static final int menu_share = R.id.menu_share;
  public static final int messageInput = R.id.message_input;
  public static final int navigation_bar = R.id.navigation_bar;
  public static final int qr_code_image_view = R.id.qr_code_image_view;
  public static final int qr_code_text_view = R.id.qr_code_text_view;
  public static final int section_header_title = R.id.title; // the title of title_row.xml, which SectionHeader's TitleRowView shows
  public static final int sendButton = R.id.send_button;
  public static final int streamClosed = R.id.stream_closed;
  public static final int streamList = R.id.stream_list;
}
