/*
 * Resolves the icon from a drawable resource that the subclass names, looked up in the app
 * package, with a fixed backup drawable. Items of this type report that login is required.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.selbero.azimov.Controller;

import app.resources.ResourceIdsTwo;

public abstract class DrawableMenuItem extends BaseMenuItem implements IconProvider {

  @Override
  public final Drawable getIcon() {
    final Context ctx = Controller.getInstance();
    final String pkg = ctx.getPackageName();
    final String resource = getIconResourceName();
    int resId = ctx.getResources().getIdentifier(resource, "drawable", pkg);
    Drawable d = null;
    // getIdentifier gives 0 for an unknown name, so the lookup is skipped and the backup is used.
    if (resId > 0) {
      d = ctx.getDrawable(resId);
    }

    if(d == null) {
      // Backup resource
      d = ctx.getDrawable(ResourceIdsTwo.r);
    }

    return d;
  }

  public DrawableMenuItem(String menuTitle) {
    super(menuTitle);
  }

  @Override
  public boolean isLoginRequired() {
    return true;
  }

  /**
   * Returns the icon's resource name.
   */
  protected abstract String getIconResourceName();
}
