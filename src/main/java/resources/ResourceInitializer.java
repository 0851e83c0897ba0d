/*
 * Does all its work in the constructor. Build it before setContentView, because views inflated
 * earlier keep the previous theme.
 */
package resources;

import android.app.Activity;

import ui.theme.DefaultTheme;

/**
 * Gives an activity the app's theme (light or dark, as DefaultTheme says) before it makes its
 * views.
 */
public class ResourceInitializer {
  public ResourceInitializer(Activity activity) {
    activity.setTheme(new DefaultTheme(activity).themeRes());
  }
}
