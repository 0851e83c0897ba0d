/*
 * Shows the detail screen for one game action, chosen by the navigation serial. The screen has an
 * image, points, title, HTML description, a grid of visible child actions and a limit notice.
 * onViewCreated finds the views, builds the grid, looks the action up through GameApi and binds
 * it. Later GameTabUpdatedEvent posts rebind the action with the same key from the refreshed
 * ActionsTab. The bound action also decides whether the share menu appears, and a scanned code
 * stored in preferences is submitted on resume.
 */
package app.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.view.BottomBarView;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.config2.InfoConfig;
import app.content.ActionDialog;
import app.content.Theme;
import app.permission.PermissionHelper;
import app.resources.ColorIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.MenuIds;
import app.resources.PluralIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.sync.SyncPrefs;
import app.ui2.BaseScreenFragment;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.BottomBarFinder;
import app.util.ImageUtil;
import app.util.ViewUtil;
import analytics.Nav;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class GameActionFragment extends BaseScreenFragment {
    private TextView subtitleView;
    private TextView descriptionView;
    private BottomBarView bottomBar;
    private RecyclerView attendeeRecycler;
    private ActionGridAdapter attendeeAdapter;
    /**
     * The action currently shown. bindAction compares against it to skip an equal action, and the
     * share menu and tab updates read its key and label.
     */
    private TicketOption action;
    private ImageView imageView;
    private TextView scoreView;
    private TextView titleView;
    /**
     * Shared with the scanner chooser; its grant results are checked in
     * onRequestPermissionsResult.
     */
    private final PermissionHelper cameraPermission = new PermissionHelper("android.permission.CAMERA");
    private final ScannerDialogs qrScanner = new ScannerDialogs();
    /**
     * Submits a code left in the scanner code preference; see onResume.
     */
    private final ManualCodeSubmitter scanHandler = new ManualCodeSubmitter();

    /**
     * Adds the rules, scan and leaderboard buttons according to config flags. The scan button
     * needs both the bottom-bar flag and the detail flag, and it is the only highlighted one.
     */
    private void setupBottomBar() {
        this.bottomBar.setVisibility(View.VISIBLE);
        this.bottomBar.applyTheme();
        if (AppConfig.isActionsEnableRules()) {
            new ActionDialog.Builder(getString(StringIds.game_rules), null).onClick(v -> openGameRules(v)).into(this.bottomBar).build();
        }
        if (AppConfig.isActionsShowScanButtonInBottomBar() && AppConfig.isActionsShowScanButtonOnDetail()) {
            new ActionDialog.Builder(getString(StringIds.game_scan), requireActivity().getDrawable(DrawableIds.ic_game_scan)).onClick(v2 -> onBottomBarScanClicked(v2)).into(this.bottomBar).highlighted().build();
        }
        if (AppConfig.isActionsEnableLeaderboard()) {
            new ActionDialog.Builder(getString(StringIds.game_leaderboard), null).onClick(v3 -> openLeaderboard(v3)).into(this.bottomBar).build();
        }
    }

    @Override
    public boolean shouldRegisterOnCreate() {
        return true;
    }

    @Override
    protected boolean shouldShowNotice() {
        return true;
    }

    /**
     * Opens a new detail screen for a child action. Its key travels as the navigation serial,
     * which onViewCreated reads back.
     */
    private static void openGameAction(TicketOption action) {
        Nav nav = new Nav("/game_action");
        nav.setSerial(action.getKey());
        ActionRouter.routeDefault(nav);
    }

    /**
     * Fills every view from the given action and stores it as the current one.
     */
    private void bindAction(TicketOption ticketOption) {
        Activity activity = getActivity();
        // Skips when the fragment is detached, the action is null, or it equals the one already
        // shown, so repeated updates with unchanged data do no work.
        if (activity == null || ticketOption == null || ticketOption.equals(this.action)) {
            return;
        }
        this.action = ticketOption;
        // The options menu depends on the bound action, so it is rebuilt to add or drop the share
        // item.
        activity.invalidateOptionsMenu();
        ImageUtil.ImageViewRequest.forUrl(this.imageView, ticketOption.getImageUrl()).setPlaceholderStyle(ViewUtil.PlaceholderType.GENERIC).load();
        Integer value = ticketOption.getValue();
        // Points show only for a positive value when config allows it, and a null or zero value
        // hides the view. For example, a value of 5 picks the plural string for quantity 5,
        // formatted with 5.
        if (value != null && value.intValue() > 0 && AppConfig.isActionsShowPointsOnDetail()) {
            this.scoreView.setText(requireActivity().getResources().getQuantityString(PluralIds.game_action_points, value.intValue(), value));
            this.scoreView.setVisibility(View.VISIBLE);
        } else {
            this.scoreView.setVisibility(View.GONE);
        }
        this.titleView.setText(ticketOption.getLabel());
        ViewUtil.setHtmlTextDefault(ticketOption.getDesc(), this.subtitleView);
        ArrayList<TicketOption> children = ticketOption.getVisibleChildren();
        // Only visible children fill the grid. With none the grid is hidden, and the adapter keeps
        // its previous list.
        if (children != null && !children.isEmpty()) {
            this.attendeeAdapter.setActions(children);
            this.attendeeRecycler.setVisibility(View.VISIBLE);
        } else {
            this.attendeeRecycler.setVisibility(View.GONE);
        }
        String limitText = ticketOption.getLimitText();
        // The limit notice is shown only for non-empty limit text.
        if (AppUtils.isNotEmpty(limitText)) {
            this.descriptionView.setText(limitText);
            this.descriptionView.setVisibility(View.VISIBLE);
        } else {
            this.descriptionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        TicketOption ticketOption = this.action;
        // The share item is added only for a bound action that hasUser. Otherwise this fragment
        // adds nothing to the menu.
        if (ticketOption != null && ticketOption.hasUser()) {
            inflater.inflate(MenuIds.game_action_share, menu);
            ActionProvider actionProvider = MenuItemCompat.getActionProvider(menu.findItem(ViewIds.menu_share));
            String shareFormat = AccessibilityStrings.gameRewardGeneralShareMsg();
            // Fills the two placeholders of the configured share message with the action label and
            // the event name.
            String shareText = shareFormat.replace("{:label:}", this.action.getLabel()).replace("{:INFO_event_name:}", InfoConfig.getEventName());
            // The send intent is attached only if the item's provider is a ShareActionProvider;
            // any other provider leaves the item without an intent.
            if (actionProvider instanceof ShareActionProvider) {
                Intent shareIntent = new Intent();
                shareIntent.setAction("android.intent.action.SEND");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                shareIntent.putExtra("android.intent.extra.SUBJECT", this.action.getLabel());
                shareIntent.setType("text/plain");
                ((ShareActionProvider) actionProvider).setShareIntent(shareIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 8 is handled here. When every result is granted the barcode scanner
        // starts; otherwise the denied results are shown.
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
        // A stored code is submitted once. The preference is removed afterwards even when it was
        // empty, so a later resume does not submit it again.
        String code = (String) SyncPrefs.getPreference("pref_scanner_code", "");
        if (AppUtils.isNotEmpty(code)) {
            this.scanHandler.submit(code);
        }
        SyncPrefs.removePreference("pref_scanner_code");
    }

    @Subscribe
    public void onGameTabUpdated(GameTabUpdatedEvent event) {
        // Updates are ignored until an action is bound. For an ActionsTab the action with the same
        // key is rebound; a key missing from the map yields null, which bindAction ignores.
        if (this.action != null) {
            GameTab tab = event.getTab();
            if (tab instanceof ActionsTab) {
                ActionsTab actionsTab = (ActionsTab) tab;
                bindAction(actionsTab.getActionsByKey().get(this.action.getKey()));
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.imageView = (ImageView) view.findViewById(ViewIds.game_action_image);
        this.scoreView = (TextView) view.findViewById(ViewIds.game_action_points);
        this.titleView = (TextView) view.findViewById(ViewIds.game_action_title);
        this.subtitleView = (TextView) view.findViewById(ViewIds.game_action_description);
        this.attendeeRecycler = (RecyclerView) view.findViewById(ViewIds.game_action_children);
        this.descriptionView = (TextView) view.findViewById(ViewIds.game_action_limit);
        this.bottomBar = BottomBarFinder.findBottomBar(view, ViewIds.bottom_bar);
        // The adapter starts empty and is filled by bindAction.
        this.attendeeAdapter = new ActionGridAdapter(new ArrayList<>());
        // Column count comes from spanCount: two in portrait, four otherwise.
        this.attendeeRecycler.setLayoutManager(new GridLayoutManager(getContext(), spanCount()));
        this.attendeeRecycler.setAdapter(this.attendeeAdapter);
        this.attendeeAdapter.setOnActionClickListener(ticketOption -> openGameAction(ticketOption));
        // Points text and the limit notice's background and text take themed colours before any
        // binding.
        int primaryColor = Theme.ColorLookup.of(getActivity()).withResId(ColorIds.game_action_points_text).resolveColor();
        int descBgColor = Theme.ColorLookup.of(getContext()).withResId(ColorIds.game_action_limit_background).resolveColor();
        int descColor = Theme.ColorLookup.of(getContext()).withResId(ColorIds.game_action_limit_text).resolveColor();
        this.scoreView.setTextColor(primaryColor);
        this.descriptionView.setBackgroundColor(descBgColor);
        this.descriptionView.setTextColor(descColor);
        // The navigation serial is the action key. An unknown key falls back to an empty
        // TicketOption, so the views still bind.
        String key = getNavigationUri().getSerial();
        TicketOption section = GameApi.getInstance().getSection(key);
        if (section == null) {
            section = new TicketOption();
        }
        // Clearing the current action first makes bindAction accept the section even if the field
        // still holds an equal action from an earlier view.
        this.action = null;
        bindAction(section);
        // The bottom bar is set up after binding and does not depend on the bound action.
        setupBottomBar();
    }

    /**
     * Two columns when isPortraitNotSlave holds for this activity and scope, four otherwise.
     */
    private int spanCount() {
        if (AppUtils.isPortraitNotSlave(getActivity(), getScope())) {
            return 2;
        }
        return 4;
    }

    private static void openGameRules(View v) {
        ActionRouter.routeDefault(new Nav("/game_rules"));
    }

    private void onBottomBarScanClicked(View v) {
        this.qrScanner.showScannerChooser(requireActivity(), this.cameraPermission, this);
    }

    private static void openLeaderboard(View v) {
        ActionRouter.routeDefault(new Nav("/leaderboard"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_game_action, container, false);
    }
}
