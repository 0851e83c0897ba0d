/*
 * Handles a back press. In two-pane layouts it defers to the activity's own back handling;
 * otherwise it pops the support fragment back stack, or finishes the activity once the stack is
 * empty.
 */
package app.util;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;

import app.resources.BooleanResources;

public class BackNavigation {

    public static void handleBackPress(FragmentActivity activity) {
        if (isTwoPane()) {
            activity.onBackPressed();
        } else {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() == 0) {
                activity.finish();
            } else {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * Read from a boolean resource, so the answer follows the current configuration's resource
     * qualifiers.
     */
    public static boolean isTwoPane() {
        return Controller
                .getAppContext()
                .getResources()
                .getBoolean(BooleanResources.two_pane);
    }
}
