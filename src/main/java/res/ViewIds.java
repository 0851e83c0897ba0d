/*
 * Holds R.id values under camelCase names, such as adListView for R.id.ad_list_view. The ints are
 * ids, not views, so they are passed to findViewById on an inflated layout.
 */
package res;

/**
 * Id resource ids by name.
 */
public final class ViewIds {
  public static final int actionButton = R.id.action_button;
  public static final int adListView = R.id.ad_list_view;
  public static final int emptyView = R.id.empty_view;
  public static final int emptyViewImage = R.id.empty_view_image;
  public static final int emptyViewMessage = R.id.empty_view_message;
  public static final int emptyViewTitle = R.id.empty_view_title;
  public static final int fragmentContainer = R.id.fragment_container;
  public static final int messageInput = R.id.message_input;
  public static final int scannerContainer = R.id.scanner_container;
  public static final int sendButton = R.id.send_button;
}
