package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.selbero.azimov.Controller;

import app.adapter.BackHandler;
import analytics.Nav;
import app.model.SyncMode;
import app.util.ViewUtil;
import app.bus.EventBus;

/**
 * ListFragment base that builds views once the activity exists and registers with the event bus
 * only while resumed.
 */
public abstract class BaseFragment2 extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, BackHandler {

    public Context getAppContext() {
        return Controller.getAppContext();
    }


    protected abstract void setUpViews();
    protected boolean resumed = false;

    public void onRestoreArgs(final Bundle args) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupNavigation();

        // restore the saved state
        onRestoreArgs(savedInstanceState);

        // set up the views
        setUpViews();
    }

    @Override
    public void onDestroyView() {
        // Cleared before super so the list still exists.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The flag is set on pause, not on resume.
        resumed = true;
        if(usesEventBus()) {
            // Register and unregister pair across resume and pause, so no events arrive while
            // paused.
            EventBus.unregister(this);
        }
    }

    @Override
    public CharSequence getTitle() {
        Nav nav = getNavigationTarget();
        return nav == null ? "" : nav.getTitle();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(usesEventBus()) {
            EventBus.register(this);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        onPrepareViews();
    }

    protected void onPrepareViews() {
    }

    @Override
    public Context getContext() {
        if(getActivity() != null) {
            // Always the application context, never the activity itself.
            return getActivity().getApplicationContext();
        }

        return Controller.getInstance().getApplicationContext();
    }

    /**
     * @return true if this fragment registers with the event bus while resumed
     */
    protected boolean usesEventBus() {
        return false;
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * Called with the scope of a change; does nothing by default.
     * @param syncMode scope of the changes that were made
     */
    @Override
    public void onEvent(SyncMode syncMode) {

    }

    /**
     * Return the navigation details for this fragment
     */
    public Nav getNavigationTarget() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Arguments must carry the target Uri under "navigation"; without it there is no
            // target and the title is empty.
            Uri target = bundle.getParcelable("navigation");
            if(target != null) {
                return new Nav(target);
            }
        }

        return null;
    }

    protected void setupNavigation() {
        ViewUtil.configureListView(getActivity(), getListView(), true);
    }

    @Override
    public Nav getNavigation() {
        return getNavigationTarget();
    }

    /**
     * Get the scope of the changes this fragment depends on.
     * <p/>
     * INDEPENDENT by default.
     */
    public SyncMode getScope() {
        return SyncMode.INDEPENDENT;
    }
}
