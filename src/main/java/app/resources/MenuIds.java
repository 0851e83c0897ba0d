/*
 * Exposes four menu ids: game_action_share keeps its resource name, and the other three are
 * camel-case aliases of snake-case resources.
 */
package app.resources;

/**
 * Menu resource ids by name.
 */
public final class MenuIds {
  public static final int game_action_share = R.menu.game_action_share;
  public static final int messagePost = R.menu.message_post;
  public static final int profileMenu = R.menu.profile_menu;
  public static final int qrCodeMenu = R.menu.qr_code_menu;
}
