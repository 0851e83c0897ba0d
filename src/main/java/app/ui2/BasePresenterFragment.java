/*
 * Base fragment that creates a ListHost presenter in onCreate, finds the ad list view in
 * onViewCreated and, once the activity exists, registers the presenter as a listener and lets it
 * fill the header, bottom bar, list adapter and empty view. Subclasses only supply
 * createPresenter. The presenter is cleared in onDestroy, so it can be used only between onCreate
 * and onDestroy.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.BottomBarView;

import app.adapter.ListHost;
import app.model.SyncMode;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.util.BottomBarFinder;

/**
 * Generic base fragment that loads data using a {@link ListHost}
 *
 */
public abstract class BasePresenterFragment extends LifecycleFragment {
    /**
     * The presenter
     */
    protected ListHost presenter;

    /**
     * The content list view
     */
    protected AzimovAdListView<BaseAdapter> listView;

    /**
     * Returns the presenter to use
     * @return  {@link ListHost}
     */
    protected abstract ListHost createPresenter();

    /**
     * {@inheritDoc}
     */
    @Override
    public SyncMode getScope() {
        // Subclasses keep the MASTER scope unless they override this.
        return SyncMode.MASTER;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the framework adds the returned
        // view itself.
        return inflater.inflate(ResourceIds.adListScreen, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // getView is null only if onCreateView produced no view; in that case nothing is bound and
        // the presenter is not registered.
        if (view == null) {
            return;
        }

        // Relies on onCreate having run first so presenter is set; with a null presenter the calls
        // below would throw.
        addListener(presenter);

        setupHeader(view);
        setupBottomBar(view);

        // listView was set in onViewCreated, which runs before this method in the fragment
        // lifecycle.
        listView.setAdapter(presenter.getAdapter());

        // depends on the listview being set
        setupEmptyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any view exists, so onActivityCreated can use it.
        presenter = createPresenter();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart() {
        super.onStart();

        // listView stays null until onViewCreated runs, and also stays null if the layout has no
        // adList view.
        if (listView != null) {
            listView.pauseAds();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStop() {
        super.onStop();

        if (listView != null) {
            listView.destroyAds();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(ViewIds.adList);
    }

    /**
     * Set up the bottom bar
     * @param view  The root view
     */
    protected void setupBottomBar(View view) {
        if (view != null) {
            // The presenter receives the bar and sets it up itself; this class keeps no reference
            // to it.
            final BottomBarView bottomBar = BottomBarFinder.findBottomBar(view, ViewIds.bottomBar);
            presenter.onBottomBarReady(bottomBar);
        }
    }

    /**
     * Set up empty view
     */
    protected void setupEmptyView() {
        final View emptyView = presenter.getFooterView();
        listView.setEmptyView(emptyView);
    }

    /**
     * Set up the header
     */
    protected void setupHeader(View view) {
        if (view != null) {
            // The header group is handed to the presenter to populate.
            final ViewGroup header = view.findViewById(ViewIds.header);
            presenter.fillHeader(header);
        }
    }
}
