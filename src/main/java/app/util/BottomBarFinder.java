/*
 * Returns the view with the given id under a root view when it is a BottomBarView; otherwise,
 * including for a null root, returns null.
 */
package app.util;

import android.view.View;

import com.selbero.azimov.view.BottomBarView;

public class BottomBarFinder  {

  public static BottomBarView findBottomBar(View context, int rootId) {
    if (context != null) {
      View view = context.findViewById(rootId);
      if (view instanceof BottomBarView) return ((BottomBarView) view);
      else return null;
    }

    return null;
  }

}
