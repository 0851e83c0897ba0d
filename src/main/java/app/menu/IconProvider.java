package app.menu;

import android.graphics.drawable.Drawable;

import app.adapter.MenuItem;

/**
 * A menu item that can supply its own icon Drawable.
 */
public interface IconProvider extends MenuItem {

  /**
   * Returns the icon Drawable.
   */
  Drawable getIcon();

}
