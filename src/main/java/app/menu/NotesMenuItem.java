/*
 * Notes tile: it is always visible, its badge shows the favorite-notes count, and it routes to the
 * screen registered for TabbedFragment2.
 */
package app.menu;

import android.content.Context;

import app.resources.ResourceIdsTwo;

import analytics.Nav;

import app.favorites.FavoriteNotes;
import app.ui2.TabbedFragment2;

public class NotesMenuItem extends DrawableMenuItem {
  public NotesMenuItem(String menuTitle) {
    super(menuTitle);
  }

  @Override
  protected String getIconResourceName() {
    return "my_profile_notes_circle";
  }

  @Override
  public boolean isVisible(Context context) {
    return true;
  }

  @Override
  public String getBadgeText(Context context) {
    // A count of zero still yields the text "0", not null.
    return "" + FavoriteNotes.countFavorites();
  }

  @Override
  public Nav getNav() {
    return Nav.forClass(TabbedFragment2.class);
  }

  @Override
  public int getDrawableResId() {
    return ResourceIdsTwo.V;
  }
}
