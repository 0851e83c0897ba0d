/*
 * Settings tile that is always visible, uses a fixed drawable resource and routes to the settings
 * path; clicks use the base listener, so login gating depends on setLoginRequired.
 */
package app.menu;

import android.content.Context;

import app.resources.ResourceIdsTwo;

import analytics.Nav;

/**
 * Menu item that opens the settings screen.
 */
public class SettingsMenuItem extends BaseMenuItem {
  public SettingsMenuItem(String menuTitle) {
    super(menuTitle);
  }

  @Override
  public boolean isVisible(Context context) {
    return true;
  }

  @Override
  public int getDrawableResId() {
    return ResourceIdsTwo.Y;
  }

  @Override
  public Nav getNav() {
    return new Nav("/settings");
  }
}
