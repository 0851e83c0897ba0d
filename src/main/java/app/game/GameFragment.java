/*
 * Hosts the main game screen: a tab pager of game sections, a stats header, a floating scan and
 * manual-code menu, and a bottom bar of rules, scan and leaderboard buttons. onViewCreated fetches
 * sections from GameApi and starts a background action sync. The pager is built only when fetching
 * does not throw NoPermissionException; otherwise a message takes its place. The fragment
 * registers on the event bus at the end of onViewCreated and unregisters in onDestroyView. While
 * registered, it replaces tabs on GameTabsEvent and rebuilds the screen on login or profile
 * change. The game counts as active whenever the sync manager holds a sync token.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.beacon.BeaconComponent;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.ActionDialog;
import app.content.Theme;
import app.permission.PermissionHelper;
import app.permission.PermissionRationale;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.sync.RestrictionChecker;
import app.sync.SyncPrefs;
import app.ui2.PrivacySettingsFragment;
import app.ui2.TabPagerFragment;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.BottomBarFinder;
import app.util.Logger;
import analytics.Nav;
import com.squareup.otto.Subscribe;
import app.bus.EventBus;
import ui.feedback.FeedbackFactory;

import com.pritelor.core.model.ProductCore;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;

import androidx.viewpager.widget.PagerAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

public class GameFragment extends TabPagerFragment {
    /**
     * Sections from the last successful fetch. createPagerAdapter hands them to the new adapter; a
     * failed fetch leaves the earlier value in place.
     */
    private ArrayList<GameTab> tabs;
    /**
     * Null until createPagerAdapter runs, which onGameTabsUpdated uses to drop tab events.
     */
    private GameTabPagerAdapter tabPagerAdapter;
    private final PermissionHelper cameraPermission = new PermissionHelper("android.permission.CAMERA");
    private final ScannerDialogs qrScanner = new ScannerDialogs();

    /**
     * The leaderboard button needs the leaderboard enabled, plus either the force flag or the
     * attendee_list feature allowed.
     */
    private boolean isAttendeeListVisible() {
        return AppConfig.isActionsEnableLeaderboard() && (AppConfig.isActionsForceLeaderboardEnabled() || RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_list));
    }

    private void setupFloatingMenu(View view) {
        // The floating menu shows only when the scan button belongs on the main screen rather than
        // in the bottom bar, and the game is active. Its styling and listeners are set up even
        // when it is hidden.
        boolean showMenu = AppConfig.isActionsShowScanButtonOnMain() && !AppConfig.isActionsShowScanButtonInBottomBar() && isGameActive();
        final FloatingActionsMenu fam = (FloatingActionsMenu) view.findViewById(ViewIds.game_fab_menu);
        fam.setVisibility(showMenu ? View.VISIBLE : View.GONE);
        styleMenuColors(fam);
        View enableBT = fam.findViewById(ViewIds.game_fab_menu_button);
        styleFabColors(enableBT);
        JSONArray codeInputMethods = AppConfig.getGameCodeInputMethods();
        // With exactly one configured input method, the main button acts directly: manual opens
        // the code dialog, scan starts the scanner, and any other value shows an unsupported
        // toast. In that case the two sub-buttons get no listeners.
        if (codeInputMethods != null && codeInputMethods.length() == 1) {
            String codeInputMethod = codeInputMethods.optString(0);
            if ("manual".equals(codeInputMethod)) {
                enableBT.setOnClickListener(v -> onManualClicked(v));
                return;
            } else if ("scan".equals(codeInputMethod)) {
                enableBT.setOnClickListener(v -> onScanClicked(v));
                return;
            } else {
                enableBT.setOnClickListener(v2 -> showErrorToast(v2));
                return;
            }
        }
        // With no config or with zero or several methods, the two sub-buttons are wired instead,
        // each collapsing the menu before it acts.
        View enableScan = view.findViewById(ViewIds.game_fab_scan);
        styleFabColors(enableScan);
        enableScan.setOnClickListener(v3 -> onMenuScanClicked(fam, v3));
        final FloatingActionButton fab = (FloatingActionButton) view.findViewById(ViewIds.game_fab_manual);
        styleFabColors(fab);
        fab.setOnClickListener(v4 -> onMenuManualClicked(fam, v4));
    }

    /**
     * Clears the bar before adding buttons, so later calls from refreshGameTabs do not duplicate
     * them. A layout without a bar is skipped.
     */
    private void setupBottomBar(View rootView) {
        BottomBarView b = BottomBarFinder.findBottomBar(rootView, ViewIds.bottom_bar);
        if (b == null) {
            return;
        }
        b.removeAllTabs();
        // The bar is hidden unless actions are enabled, the game is active and action_connections
        // is allowed.
        if (!isConnectionsVisible()) {
            b.setVisibility(View.GONE);
            return;
        }
        b.setVisibility(View.VISIBLE);
        b.applyTheme();
        if (AppConfig.isActionsEnableRules()) {
            new ActionDialog.Builder(getString(StringIds.game_rules), null).onClick(v -> openGameRules(v)).into(b).build();
        }
        // Scan goes here only when it is configured for the bottom bar and for the main screen;
        // setupFloatingMenu then keeps the floating menu hidden.
        if (AppConfig.isActionsShowScanButtonInBottomBar() && AppConfig.isActionsShowScanButtonOnMain()) {
            new ActionDialog.Builder(getString(StringIds.game_scan), requireActivity().getDrawable(DrawableIds.ic_game_scan)).onClick(v2 -> onBottomBarScanClicked(v2)).highlighted().into(b).build();
        }
        if (isAttendeeListVisible()) {
            new ActionDialog.Builder(getString(StringIds.game_leaderboard), null).onClick(v3 -> onLeaderboardClicked(v3)).into(b).build();
        }
    }

    private boolean isConnectionsVisible() {
        return AppConfig.isActionsEnabled() && isGameActive() && RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.action_connections);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the super call, pairing the registration at the end of onViewCreated.
        EventBus.unregister(this);
        super.onDestroyView();
    }

    private void onMenuManualClicked(FloatingActionsMenu fam, View v) {
        fam.collapse();
        this.qrScanner.showManualCodeDialog(getContext());
    }

    private void onMenuScanClicked(FloatingActionsMenu fam, View v) {
        fam.collapse();
        this.qrScanner.launchBarcodeScanner();
    }

    private void onLeaderboardClicked(View v) {
        // Without the force flag, a user who is not visible in the attendee list is asked to opt
        // in instead of being sent to the leaderboard.
        if (!AppConfig.isActionsForceLeaderboardEnabled() && !AttendeeSyncManager.getInstance().isAttendeeListVisible()) {
            showAttendeeListOptInDialog();
            return;
        }
        ActionRouter.routeDefault(new Nav("/leaderboard"));
    }

    /**
     * Runs after the sync change and navigates only if the user is now visible in the attendee
     * list, so a refusal leaves the screen unchanged.
     */
    private static void openLeaderboardIfAllowed() {
        if (AttendeeSyncManager.getInstance().isAttendeeListVisible()) {
            ActionRouter.routeDefault(Nav.forPath("/leaderboard"));
        }
    }

    private static void syncAttendeeOptOut(boolean value) {
        // The preference stores the inverse of the answer: agreeing to be listed (true) writes an
        // opt-out of false.
        SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", !value);
        PrivacySettingsFragment.requestSyncChange(value, () -> openLeaderboardIfAllowed());
    }

    /**
     * Reruns the fetch and the setup steps of onViewCreated on a live view, without adding the
     * stats fragment or registering again. With no view it does nothing.
     */
    private void refreshGameTabs() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView textView = (AzimovTextView) view.findViewById(ViewIds.game_message);
        try {
            this.tabs = GameApi.getInstance().fetchSections();
            AppExecutors.getNetwork().execute(() -> reloadGameData());
            textView.setVisibility(View.GONE);
        } catch (NoPermissionException e) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(StringIds.game_unavailable));
        }
        // The pager is set up even after NoPermissionException, using whatever tabs the field
        // still holds from before.
        setupViewPager(view);
        setupFloatingMenu(view);
        setupBottomBar(view);
    }

    private void showAttendeeListOptInDialog() {
        PermissionRationale permissionCheck = new PermissionRationale();
        // The callback's boolean is the user's answer, passed on to syncAttendeeOptOut.
        permissionCheck.askWithRationale(AccessibilityStrings.actionNoPermissionMessage(), this, z -> syncAttendeeOptOut(z));
    }

    private void styleFabColors(View view) {
        // Only FloatingActionButton views are styled, and each colour is applied only when the
        // theme resolves it.
        if (view instanceof FloatingActionButton) {
            FloatingActionButton fab = (FloatingActionButton) view;
            Integer value = Theme.ColorLookup.of(getActivity()).withResId(ColorIds.fab_normal).resolve();
            if (value != null) {
                fab.setColorNormal(value.intValue());
            }
            Integer value2 = Theme.ColorLookup.of(getActivity()).withResId(ColorIds.fab_pressed).resolve();
            if (value2 != null) {
                fab.setColorPressed(value2.intValue());
            }
        }
    }

    // The menu's add button colours are private fields of the library, so they are set by reflection.
    private void styleMenuColors(FloatingActionsMenu fam) {
        // Each field is written in its own try, so a failure on the normal colour is logged and
        // the pressed colour is still attempted.
        Integer value = Theme.ColorLookup.of(getActivity()).withResId(ColorIds.fab_normal).resolve();
        if (value != null) {
            try {
                Field field = fam.getClass().getDeclaredField("mAddButtonColorNormal");
                field.setAccessible(true);
                field.setInt(fam, value.intValue());
            } catch (Exception e) {
                Logger.logInfo("Game_Fragment", "styleFloatingMenu", e);
            }
        }
        Integer value2 = Theme.ColorLookup.of(getActivity()).withResId(ColorIds.fab_pressed).resolve();
        if (value2 != null) {
            try {
                Field field2 = fam.getClass().getDeclaredField("mAddButtonColorPressed");
                field2.setAccessible(true);
                field2.setInt(fam, value2.intValue());
            } catch (Exception e2) {
                Logger.logInfo("Game_Fragment", "styleFloatingMenu", e2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 8 is handled. A full grant starts the scanner; otherwise the denied
        // results are shown.
        if (requestCode == 8) {
            if (this.cameraPermission.allGranted(grantResults)) {
                this.qrScanner.launchBarcodeScanner();
            } else {
                this.cameraPermission.showDeniedResults(grantResults, getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored code is submitted once through a fresh submitter, and the preference is cleared
        // even when it was empty.
        String code = (String) SyncPrefs.getPreference("pref_scanner_code", "");
        if (AppUtils.isNotEmpty(code)) {
            new ManualCodeSubmitter().submit(code);
        }
        SyncPrefs.removePreference("pref_scanner_code");
    }

    @Subscribe
    public void onGameTabsUpdated(GameTabsEvent event) {
        // without permission the pager was not set up: its tabs come with refreshGameTabs
        if (this.tabPagerAdapter == null) {
            return;
        }
        ArrayList<GameTab> tabs = event.getTabs();
        // The adapter list is replaced before both notifications, so the strip and pages read the
        // new tabs.
        this.tabPagerAdapter.setTabs(tabs);
        // The tab strip is shown only with more than one tab.
        this.tabStrip.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        this.tabStrip.notifyDataSetChanged();
        this.tabPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView textView = (AzimovTextView) view.findViewById(ViewIds.game_message);
        try {
            // Only a successful fetch reaches super.onViewCreated. On NoPermissionException the
            // unavailable message is shown and the pager is left unbuilt.
            this.tabs = GameApi.getInstance().fetchSections();
            AppExecutors.getNetwork().execute(() -> reloadGameDataStatic());
            textView.setVisibility(View.GONE);
            super.onViewCreated(view, savedInstanceState);
        } catch (NoPermissionException e) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(StringIds.game_unavailable));
        }
        // The stats header and the rest of the setup run whether or not the fetch succeeded.
        GameStatsFragment statsFragment = new GameStatsFragment();
        getChildFragmentManager().beginTransaction().replace(ViewIds.game_stats_container, statsFragment).commit();
        setupFloatingMenu(view);
        view.setBackgroundColor(Theme.getColor(getAppContext(), ColorIds.game_background));
        setupBottomBar(view);
        // Enabled Bluetooth is tracked only for an active game.
        if (isGameActive() && ProductCore.getInstance().getComponent(BeaconComponent.class).getProgressBarElement().isBluetoothEnabled()) {
            GameApi.getInstance().trackAction(TrackingEvent.ENABLE_BLUETOOTH);
        }
        EventBus.register(this);
    }

    /**
     * Active means a sync token exists. This gates the floating menu, the bottom bar and Bluetooth
     * tracking.
     */
    private boolean isGameActive() {
        return AttendeeSyncManager.getInstance().hasSyncToken();
    }

    private void onManualClicked(View v) {
        this.qrScanner.showManualCodeDialog(getContext());
    }

    private void onScanClicked(View v) {
        this.qrScanner.launchBarcodeScanner();
    }

    private static void showErrorToast(View v) {
        FeedbackFactory.fromDefaultController().setTextResource(StringIds.game_code_input_unsupported).show();
    }

    private static void openGameRules(View v) {
        ActionRouter.routeDefault(new Nav("/game_rules"));
    }

    private void onBottomBarScanClicked(View v) {
        this.qrScanner.showScannerChooser(requireActivity(), this.cameraPermission, this);
    }

    /**
     * Run on the network executor from onViewCreated; it does the same sync as reloadGameData.
     */
    private static void reloadGameDataStatic() {
        GameApi.getInstance().syncActions();
    }

    private static void reloadGameData() {
        GameApi.getInstance().syncActions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game, container, false);
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        // Rebuilds the tabs, floating menu and bottom bar, whose visibility depends on the sync
        // state.
        refreshGameTabs();
    }

    @Subscribe
    public void onAttendeeProfileUpdated(AttendeeSyncManager.ProfileChangedEvent event) {
        refreshGameTabs();
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        // Keeps the adapter so tab events can update it. It starts with this.tabs, which must be
        // set before the pager is built.
        GameTabPagerAdapter gameTabPagerAdapter = new GameTabPagerAdapter(getChildFragmentManager(), this.tabs);
        this.tabPagerAdapter = gameTabPagerAdapter;
        return gameTabPagerAdapter;
    }
}
