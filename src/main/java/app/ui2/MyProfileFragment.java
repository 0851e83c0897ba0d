/*
 * Shows the user's profile as a grid of tiles and a bottom bar whose logout action appears only
 * with a sync token. loggedIn caches the token state. onStart and the login, logout and profile
 * events re-check it, rebuild the bottom bar and reload the tiles. Tile reloads are posted to the
 * recycler view, so they need onViewCreated to have run. A login popup starts at most once,
 * guarded by a stored preference flag together with showLoginPopup.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.view.BottomBarView;

import app.adapter.GridItem;
import app.adapter2.ItemGridAdapter;
import analytics.Nav;
import app.config2.AppConfig;
import app.content.ActionDialog;
import app.content.PreferenceStore;
import app.content.Theme;
import app.resources.MenuIds;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.StringIds;
import app.screens.ScreenTracker;
import app.screens.UserProfileScreenView;
import app.sync.AttendeeSyncManager;
import app.sync.AttendeeMessagingApi;
import app.ui.DialogFactory;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.BottomBarFinder;
import badges.BadgeEvent;
import com.squareup.otto.Subscribe;
import ui.profile.GridSpacingItemDecoration;

import java.util.List;

/**
 * Registers for event-bus delivery in onCreate, so the subscriber methods below receive events.
 */
public class MyProfileFragment extends LifecycleFragment {

    private RecyclerView tileRecyclerView;
    private ItemGridAdapter tileAdapter;
    private BottomBarView bottomBar;

    /**
     * Clears the bar's tabs first, so repeated calls do not stack logout actions.
     */
    private void refreshBottomBar() {
        if(bottomBar != null) {
            bottomBar.removeAllTabs();
        }

        // The logout action and bar visibility depend on a sync token being present, not on the
        // cached loggedIn value.
        if(AttendeeSyncManager.getInstance().hasSyncToken()) {
            if(AppConfig.isShowMyProfileLogoutButton()) {
                String logoutTitle = getString(StringIds.logoutPromptTitle);
                new ActionDialog.Builder(logoutTitle, null)
                        .setOnClick(MyProfileFragment::resetLoginState)
                        .attachTo(bottomBar)
                        .show();
            }

            if(bottomBar != null)  {
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

        // show login if required
        PreferenceStore preferenceStore = PreferenceStore.getDefault();

        // Needs all three: not logged in, the popup flag not yet stored, and showLoginPopup true.
        if (!loggedIn && !preferenceStore.getBoolean3("PREF_LOGIN_POPUP_SHOWED", false) && showLoginPopup) {
            // The flag is stored before login starts, so it is not offered again even if that
            // login is cancelled.
            preferenceStore.putBoolean2("PREF_LOGIN_POPUP_SHOWED", true);

            listenForLogin();
        }
    }

    /**
     * Replaces the grid's items with the tiles from the network client; it runs on the recycler
     * view's thread because reloadTilesDeferred posts it.
     */
    private void loadTiles() {

        List<GridItem> tileItems = ProductCore.getInstance().createNetworkClient().getTiles();
        tileAdapter.setItems(tileItems);
    }

    /**
     * Redraws the current tiles without fetching new ones; skipped before the adapter exists.
     */
    private void refreshTiles() {
        if(tileAdapter != null) {
            tileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Tracks a view of the user profile screen.
     */
    protected void postBadgeEvent() {
        // Skips tracking when there is no navigation target or getContext() returns null.
        if(getNavigation() != null && getContext() != null) {
            // Tracking is queued asynchronously with the current navigation target.
            ScreenTracker.trackScreenViewAsync(new UserProfileScreenView(getNavigation()));
        }
    }

    /**
     * Cached token state, compared in onStart to detect login changes made while the screen was
     * stopped.
     */
    private boolean loggedIn = false;
    private boolean showLoginPopup = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loggedIn = AttendeeSyncManager.getInstance().hasSyncToken();

        // Builds the bar once the initial token state is known.
        refreshBottomBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // enable events
        this.enableEventBus();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears earlier items so the profile menu is not added on top of another screen's items.
        menu.clear();

        inflater.inflate(MenuIds.profileMenu, menu);

        // The settings item is removed unless the config puts it in the top bar.
        if(!AppConfig.isMyProfileShowSettingsInTopBar()) {
            menu.removeItem(ResourceIds2.resId2131296911);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int actionId = item.getItemId();
        boolean result = false;
        // Only the settings item is handled here; other items go to the superclass.
        if(ResourceIds2.resId2131296911 == actionId) {
            // settings
            ActionRouter.routeDefault(Nav.forPath("/settings"));
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        postBadgeEvent();
    }

    @Override
    public void onStart() {
        super.onStart();

        boolean hasToken = AttendeeSyncManager.getInstance().hasSyncToken();
        // Rebuilds the bar only when the token state changed; tiles are reloaded on every start.
        if(hasToken != loggedIn) {
            loggedIn = hasToken;
            refreshBottomBar();
        }

        reloadTilesDeferred();

    }

    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        loggedIn = AttendeeSyncManager.getInstance().hasSyncToken();
        refreshBottomBar();
        reloadTilesDeferred();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeSyncManager.LogoutCompletedEvent event) {
        // Turns the popup off after a logout before the bar is rebuilt.
        showLoginPopup = false;

        loggedIn = AttendeeSyncManager.getInstance().hasSyncToken();
        refreshBottomBar();
        reloadTilesDeferred();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeSyncManager.ProfileChangedEvent event) {

        refreshBottomBar();
        reloadTilesDeferred();
    }

    @Subscribe
    public void onNewDirectMessageReceived(AttendeeMessagingApi.DirectMessagesReceivedEvent event) {
        // Only a successful message fetch redraws the tiles.
        if(event.success) {
            refreshTiles();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.resIdLowerN1, container, false);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The bar may be absent, so every later use checks it for null.
        bottomBar = BottomBarFinder.findBottomBar(view, ResourceIds2.resId2131296380);
        if(bottomBar != null) {
            bottomBar.applyTheme();
            bottomBar.removeAllTabs();
        }

        // The theme's span, 2 by default, sizes both the adapter and the grid; the adapter's span
        // lookup lets a tile cover several columns.
        int tileColumnSpan = Theme.getInt("my_profile_tile_column_span", 2);
        int tilePadding = Theme.getInt("my_profile_tile_padding", 4);
        tileAdapter = new ItemGridAdapter(getActivity(), tileColumnSpan);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(Controller.getAppContext(), tileColumnSpan);
        gridLayoutManager.setSpanSizeLookup(tileAdapter.getSpanSizeLookup());


        tileRecyclerView = (RecyclerView) view.findViewById(ResourceIds2.resId2131297294);
        tileRecyclerView.setLayoutManager(gridLayoutManager);
        // Themed padding in dp, 4 by default, is converted to pixels for the spacing decoration.
        tileRecyclerView.addItemDecoration(new GridSpacingItemDecoration(tileColumnSpan, AppUtils.dpToPx(tilePadding), true));
        tileRecyclerView.setAdapter(tileAdapter);

        // apply theme
        tileRecyclerView.setBackgroundColor(Theme.getColor(getContext(), ResourceIdsOne.backgroundColor()));
    }

    /**
     * Posting defers loading until the recycler view's queued work runs; tileRecyclerView must
     * already be set by onViewCreated.
     */
    private void reloadTilesDeferred() {
        tileRecyclerView.post(this::loadTiles);
    }

    @Subscribe
    public void onAttendeeBadgeActivated(AttendeeSyncManager.SyncFlagEvent event) {
        reloadTilesDeferred();
    }

    @Subscribe
    public void onBadgeUpdate(BadgeEvent event) {
        refreshTiles();
    }

    @Subscribe
    public void onOnAttendeeDbReady(AttendeeSyncManager.PendingSyncEvent event) {
        reloadTilesDeferred();
    }

    /**
     * Static so it can serve as the logout action's method reference.
     */
    private static void resetLoginState(){
        DialogFactory.newLogoutPrompt(false);
    }

    private void listenForLogin() {
        // Each outcome, whether accepted with a token, accepted without one, failed or declined,
        // rebuilds the bar and reloads the tiles.
        AttendeeSyncManager.getInstance().startLogin(getActivity(), new AttendeeSyncManager.SyncResultCallback() {

            @Override
            public void onAccepted(boolean accepted) {
                // check the token is set - otherwise assume cancellation
                AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();
                if(syncManager.hasSyncToken()) {
                    refreshBottomBar();
                    reloadTilesDeferred();
                } else {
                    refreshAll();
                }
            }


            private void refreshAll() {
                refreshBottomBar();
                reloadTilesDeferred();
            }

            @Override
            public void onFailure() {
                refreshAll();
            }

            @Override
            public void onDeclined() {
                refreshAll();
            }
        });
    }


}
