/*
 * Attachable extension adding hooks for resume, int key codes, configuration changes, state saving
 * and menu selection, plus registration of nested Callback runnables.
 */
package app.adapter;

import android.content.res.Configuration;
import android.view.MenuItem;

public interface ActivityHooks extends Attachable {
    void onResumeFragment();

    boolean onKeyDown(int keyEvent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveState();

    boolean onMenuItemSelected(MenuItem item);

    void addCallback(Callback runnable);

    interface Callback {
        void run();
    }

}
