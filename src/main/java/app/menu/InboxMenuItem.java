/*
 * Inbox tile: it is shown only when instant messaging is enabled and direct messages are allowed.
 * Its badge shows the unread received message count, and it routes to the inbox path.
 */
package app.menu;

import android.content.Context;

import app.resources.ResourceIdsTwo;

import app.favorites.DirectMessageDao;

import app.sync.DataSharingOption;
import app.sync.AttendeeMessagingApi;

import analytics.Nav;

public class InboxMenuItem extends DrawableMenuItem {
  public InboxMenuItem(String menuTitle) {
    super(menuTitle);
  }

  @Override
  protected String getIconResourceName() {
    return "my_profile_inbox_circle";
  }

  @Override
  public boolean isVisible(Context context) {
    return AttendeeMessagingApi.isInstantEnabled(context) && AttendeeMessagingApi.isMessagingAllowed(DataSharingOption.DIRECT_MESSAGE);
  }

  @Override
  public String getBadgeText(Context context) {
    // Concatenation turns the count into text, so zero shows as "0" rather than null, which would
    // show no badge.
    return "" + DirectMessageDao.countUnreadReceived();
  }

  @Override
  public Nav getNav() {
    return Nav.forPath("/inbox");
  }

  @Override
  public int getDrawableResId() {
    return ResourceIdsTwo.U;
  }
}
