/*
 * The activity forwards its lifecycle, menu, back, configuration and memory calls through these
 * methods. registerBus and unregisterBus come as a pair, and the listener set through setListener
 * hears when the drawer is dismissed.
 */
package app.adapter;

import android.content.res.Configuration;
import android.view.MenuItem;

/** The navigation drawer as its activity drives it (app.ui.DrawerController). */
public interface DrawerHost {

    /** Told when the drawer closes or back dismisses it. */
    interface Listener {
        void onDrawerDismissed();
    }

    void onBackPressed();

    void onResume();

    boolean handleBack();

    void onPause();

    boolean onOptionsItemSelected(MenuItem item);

    boolean isDrawerOpen(int gravity);

    void clearPanels();

    void registerBus();

    void unregisterBus();

    void onConfigurationChanged(Configuration configuration);

    void onTrimMemory();

    void setListener(Listener listener);
}
