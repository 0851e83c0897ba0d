/*
 * Shows attendee stream items in a staggered grid fed by an ItemListLoader, or an EmptyView that
 * explains why the stream can't be shown. onCreate builds the loader with the navigation filters
 * and starts message sync, and onViewCreated looks up the views. onActivityCreated sets the grid
 * columns and calls updateContentState, which either shows the loading state and wires the adapter
 * and listeners, or fills the empty state. When a load finishes, syncListener pushes the items
 * into the adapter, toggles the no-attendees tip and hides the empty view. onResume and bus events
 * for database readiness, login and message updates re-check the state or reload the loader.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.adapter2.SocialMessageAdapter;
import app.adapter.BooleanCallback;
import app.config2.AppConfig;
import app.content.Theme;
import app.attendee2.DatabaseAccessKt;
import app.model.SyncMode;
import analytics.Nav;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.sync.AttendeeSyncManager;
import app.sync.MessageSyncManager;
import app.sync.RestrictionChecker;
import app.sync.SyncPrefs;
import app.ui.ItemListLoader;
import app.util.ActionRouter;
import app.util.AppUtils;

import com.squareup.otto.Subscribe;

import loading.LoadCallback;

import messages.MessageUpdateEvent;

public class AttendeeStreamFragment extends LifecycleFragment
{
    private RecyclerView recyclerView;
    private FloatingActionButton fab;
    private SwipeRefreshLayout swipeRefresh;
    private View noAttendeesView;
    private Button retryButton;
    private EmptyView emptyView;

    private SocialMessageAdapter attendeeAdapter;

    /**
     * Created in onCreate and nulled in onDestroy, so requestRefresh and cancelSync both check it
     * for null before use.
     */
    private ItemListLoader syncController;
    /**
     * Set once a load completes and cleared by showEmptyState; while it is false,
     * updateContentState shows the loading state before wiring listeners.
     */
    private boolean loadedOnce;

    /**
     * Runs when the loader finishes. loadedOnce is set and the refresh spinner is stopped even
     * when no adapter is bound.
     */
    private final LoadCallback syncListener = new LoadCallback()
    {
        @Override
        public void onLoaded()
        {
            loadedOnce = true;
            setRefreshing(false);

            // The adapter is null after showEmptyState or onDestroy, so the items and the tip view
            // are left alone then, but hideLoading still runs.
            if (attendeeAdapter != null)
            {
                // Show the loaded items.
                attendeeAdapter.setMessages(syncController.getItems());

                // No attendees tip.
                if (syncController.hasItems())
                {
                    noAttendeesView.setVisibility(View.GONE);
                }
                else
                {
                    noAttendeesView.setVisibility(View.VISIBLE);
                }
            }

            hideLoading();
        }
    };

    /**
     * The stream needs a sync token, a visible attendee list and the attendee_stream feature to be
     * allowed. Without a database, the adapter and listeners are not wired, so the screen stays in
     * the loading state until PendingSyncEvent calls this again.
     */
    private void updateContentState()
    {
        if (canShowAttendeeStream())
        {
            if (!loadedOnce)
            {
                showLoadingState();
            }

            if (hasSession())
            {
                attachListeners();
            }
        }
        else
        {
            showEmptyState();
        }
    }

    private void bindAdapter()
    {
        // Creates the adapter only once and reuses it on later calls. It is rebuilt after
        // showEmptyState or onDestroy sets it to null.
        if (attendeeAdapter == null)
        {
            attendeeAdapter = new SocialMessageAdapter();
            attendeeAdapter.setChatId(getNavigation().getSomeFilters());
            attendeeAdapter.setListener(syncController);
        }

        recyclerView.setAdapter(attendeeAdapter);
    }

    /**
     * Dropping the adapter and clearing loadedOnce means the next switch to the stream shows the
     * loading state and builds a new adapter. The checks run in order: no token gives the login
     * prompt (mode 2) with a login action, opt-out gives an opt-in button, and a hidden list or a
     * disallowed feature gives the unavailable text with no action.
     */
    private void showEmptyState()
    {
        loadedOnce = false;
        attendeeAdapter = null;
        fab.setVisibility(View.GONE);

        final EmptyView.Builder emptyViewBuilder = EmptyView.Builder.of(emptyView);
        final int title;
        final int subtitle;
        final int mode;

        if (!AttendeeSyncManager.getInstance().hasSyncToken())
        {
            title = StringIds.attendeeStreamLoginTitle;
            subtitle = StringIds.attendeeStreamLoginSubtitle;
            mode = 2;
            emptyViewBuilder.action(() -> { AttendeeSyncManager.getInstance().startLogin(getActivity(), null); return kotlin.Unit.INSTANCE; }, getString(StringIds.loginButtonText));
        }
        else if (AttendeeSyncManager.getInstance().isAttendeeOptedOut())
        {
            title = StringIds.attendeeStreamOptedOutTitle;
            subtitle = StringIds.attendeeStreamOptedOutSubtitle;
            mode = 0;
            emptyViewBuilder.action(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The opt-out preference is cleared before the profile call. The callback is
                    // posted to the main thread before updateContentState touches any views.
                    SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", Boolean.FALSE);

                    AttendeeSyncManager.getInstance().showProfile(new BooleanCallback()
                    {
                        @Override
                        public void onResult(@Nullable Boolean result)
                        {
                            AppUtils.runOnMainThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    updateContentState();
                                }
                            });
                        }
                    });

                    // Shows the loading state while the profile request is pending.
                    emptyView.setState(1);
                }
            }, getString(StringIds.attendeeStreamOptInButton));
        }
        else if (!AttendeeSyncManager.getInstance().isAttendeeListVisible() ||
            !RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_stream))
        {
            title = StringIds.attendeeStreamUnavailableTitle;
            subtitle = StringIds.attendeeStreamUnavailableSubtitle;
            mode = 0;
        }
        else
        {
            title = StringIds.attendeeStreamEmptyTitle;
            // -1 means no subtitle, and the builder is then given null instead of a looked-up
            // string.
            subtitle = -1;
            mode = 0;
        }

        emptyViewBuilder.setTitle(getString(title))
            .setSubtitle(subtitle == -1 ? null : getString(subtitle))
            .state(mode)
            .build();

        emptyView.setState(mode);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showLoadingState()
    {
        emptyView.setState(1);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Both the retry button and the FAB open the post page. Pulling to refresh turns the spinner
     * on and reloads the loader, and onLoaded turns it off again.
     */
    private void attachListeners()
    {
        fab.setVisibility(View.VISIBLE);

        retryButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPostPage();
            }
        });

        bindAdapter();

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                setRefreshing(true);
                requestRefresh();
            }
        });

        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openPostPage();
            }
        });
    }

    /**
     * Column count for the grid, depending on the host activity's state and orientation.
     */
    public int getSpanCount()
    {
        // The cast throws ClassCastException if the host is not a DualPanelActivity. The landscape
        // count is used only when the navigator is not busy and AppUtils.isPortraitNotSlave holds
        // for this fragment's MASTER scope.
        final DualPanelActivity hostActivity = (DualPanelActivity) getActivity();
        final int portraitSpanCount = AppConfig.getPsnMessageCollectionColumnsCount();
        final int landscapeSpanCount = AppConfig.getPsnMessageCollectionColumnsCountLandscape();

        if (hostActivity.isNavigatorBusy())
        {
            return portraitSpanCount;
        }
        else if (AppUtils.isPortraitNotSlave(hostActivity, getScope()))
        {
            return landscapeSpanCount;
        }

        return portraitSpanCount;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Span count.
        final int spanCount = getSpanCount();

        // Join layout manager.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);

        // Set the layout manager.
        recyclerView.setLayoutManager(layoutManager);

        // Runs after the layout manager is attached, so an adapter bound here goes into a grid
        // that is already set up.
        updateContentState();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, final Bundle savedInstanceState)
    {
        return inflater.inflate(ResourceIds.attendeeStreamLayout, parent, false);
    }

    public void requestRefresh()
    {
        if (syncController != null)
        {
            // requestRefresh calls load() on the loader, while cancelSync calls refresh().
            // onResume and the database event call cancelSync first and requestRefresh second.
            syncController.load();
        }
    }

    public void cancelSync()
    {
        if (syncController != null)
        {
            syncController.refresh();
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        syncController = new ItemListLoader(syncListener);
        syncController.setQuery(getNavigation().getSomeFilters());

        setHasOptionsMenu(true);

        enableEventBus();

        // Message sync is started each time this fragment is created.
        MessageSyncManager.getInstance().startSync();
    }

    public void setRefreshing(final boolean refreshing)
    {
        if (swipeRefresh != null)
        {
            swipeRefresh.setRefreshing(refreshing);
        }
    }

    @Override
    public SyncMode getScope()
    {
        return SyncMode.MASTER;
    }

    @Override
    public void onDestroy()
    {
        // After this, any loader callback sees a null adapter and skips its list updates.
        syncController = null;
        attendeeAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloads on every resume, but only when the stream may be shown and a database exists.
        if (canShowAttendeeStream() && hasSession())
        {
            cancelSync();
            requestRefresh();
        }
    }

    @Subscribe
    public void onOnAttendeeDbReady(AttendeeSyncManager.PendingSyncEvent event)
    {
        // Re-checks the state first so that listeners and the adapter get wired now that the
        // database exists, then reloads.
        updateContentState();
        cancelSync();
        requestRefresh();
    }

    @Subscribe
    public void onLogin(AttendeeSyncManager.UserLoggedInEvent userLoggedInEvent)
    {
        updateContentState();
    }

    @Subscribe
    public void onMessageUpdate(MessageUpdateEvent messageUpdateEvent)
    {
        // A message update only calls refresh() on the loader and does not start a new load.
        cancelSync();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(ResourceIds2.recyclerView);
        fab = view.findViewById(ResourceIds2.fab);
        swipeRefresh = view.findViewById(ResourceIds2.swipeRefresh);
        noAttendeesView = view.findViewById(ResourceIds2.noAttendeesView);
        retryButton = view.findViewById(ResourceIds2.retryButton);
        emptyView = view.findViewById(ResourceIds2.emptyView);

        Integer backgroundColor = Theme.getColor(getAppContext(), ResourceIdsOne.listBackgroundColor);
        recyclerView.setBackgroundColor(backgroundColor);

        Integer fabBackground = Theme.ColorLookup.of(getContext()).withResId(ResourceIdsOne.fabBackgroundColor).resolve();
        Integer fabRipple = Theme.ColorLookup.of(getContext()).withResId(ResourceIdsOne.fabRippleColor).resolve();
        // The FAB colours are applied only if both theme colours resolve; otherwise the FAB keeps
        // its default look.
        if (fabBackground != null && fabRipple != null) {
            fab.setBackgroundTintList(ColorStateList.valueOf(fabBackground));
            fab.setRippleColor(fabRipple);
        }
    }

    private void openPostPage()
    {
        Nav nav = new Nav("/psn_post");
        ActionRouter.routeDefault(nav);
    }

    private boolean hasSession()
    {
        return DatabaseAccessKt.getDatabase() != null;
    }

    private boolean canShowAttendeeStream()
    {
        return AttendeeSyncManager.getInstance().hasSyncToken() &&
            AttendeeSyncManager.getInstance().isAttendeeListVisible() &&
            RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_stream);
    }

    /**
     * emptyView is only assigned in onViewCreated, so the null check covers load callbacks that
     * arrive before that.
     */
    private void hideLoading()
    {
        if (emptyView != null)
        {
            emptyView.setVisibility(View.GONE);
        }
    }
}
