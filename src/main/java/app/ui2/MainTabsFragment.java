/*
 * Hosts a swipeable set of favorite tabs and keeps a bottom bar of action buttons in step with the
 * selected tab. The tab list comes from a FavoriteStore filtered by the navigation's object types.
 * setupTabs builds the pager, picks the start page and calls updateBottomBar. updateBottomBar runs
 * again on each pager scroll-state change, and on login, logout and enabled favorite-sync events
 * received by the @Subscribe handlers. The bar's buttons export favorites or notes, log out, or
 * start a sync or a login. SyncMode events are passed on to child fragments that implement
 * BackHandler.
 */
package app.ui2;

import com.squareup.otto.Subscribe;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import app.adapter.BackHandler;

import app.content.ActionDialog;
import app.content.Theme;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.tabs.FavoriteStore;
import app.tabs.NavTabs.Tab;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.resources.IntegerResources;

import analytics.Nav;

import app.config2.AppConfig;

import app.model.SyncMode;

import app.sync.AttendeeSyncManager;
import app.sync.DataSync;
import app.sync.FavoriteSyncApi;
import app.sync.NoteSyncApi;

import app.util.ApiRequestSigner;
import app.util.BottomBarFinder;
import app.util.TabStripStyler;

import app.favorites.FavoriteNotes;

import app.export.FavoriteExporter;

import app.screens.ScreenTracker;

import app.time.RelativeTimeFormatter;

import ui.feedback.FeedbackFactory;

public class MainTabsFragment extends LifecycleFragment {

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    /**
     * Created with the fragment and shared with the pager adapter, so tab positions, the start
     * index and bottom-bar lookups all read the same store.
     */
    private final FavoriteStore itemRepository = FavoriteStore.create();

    /**
     * Adds the export-all button only when that setting is on; any button with the same tag is
     * removed first so repeated updates keep a single copy.
     */
    private void addFavesButton(BottomBarView bottomBar) {
        if (!AppConfig.isFavoritesNavbarExportAllEnabled()) {
            return;
        }

        bottomBar.removeTab("BtnExportFaves");
        bottomBar.setVisibility(View.VISIBLE);

        String text = getString(StringIds.exportFavesButton);

        new app.content.ActionDialog.Builder(text, null)
                .setOnClick(this::showExportDialog)
                .setTag("BtnExportFaves")
                .attachTo(bottomBar)
                .show();
    }

    /**
     * Returns early when isExportNoteGlobalEnabled is true; otherwise it replaces the notes export
     * button, which opens the favorite notes screen.
     */
    private void addNotesButton(BottomBarView bottomBar) {
        if (AppConfig.isExportNoteGlobalEnabled()) {
            return;
        }

        bottomBar.removeTab("BtnExportNotes");
        bottomBar.setVisibility(View.VISIBLE);

        String text = getString(StringIds.exportNotesButton);

        new app.content.ActionDialog.Builder(text, null)
                .setOnClick(this::exportNotes)
                .setTag("BtnExportNotes")
                .attachTo(bottomBar)
                .show();
    }

    /**
     * All three must hold: a sync token, the bottom-bar logout setting, and favorite sync enabled;
     * otherwise the bar is left as it is.
     */
    private void addLogoutButton(BottomBarView bottomBar) {
        boolean shouldShow = AttendeeSyncManager.getInstance().hasSyncToken()
                && AppConfig.isSyncShowLogoutInBottombar()
                && isLoggedIn();

        if (!shouldShow) {
            return;
        }

        bottomBar.removeTab("BtnLogout");
        bottomBar.setVisibility(View.VISIBLE);

        String text = getString(StringIds.logoutButton);

        new app.content.ActionDialog.Builder(text, null)
                .setOnClick(MainTabsFragment::logout)
                .setTag("BtnLogout")
                .attachTo(bottomBar)
                .show();
    }

    private void addSyncButton(BottomBarView bottomBar, Tab selectedTab) {
        // The sync button is removed before its checks, so it disappears from the bar whenever a
        // check below fails.
        bottomBar.removeTab("BtnSync");
        bottomBar.setVisibility(View.VISIBLE);

        // Not shown for "friend" tabs, when favorite sync is off, or when the setting hides it.
        boolean shouldShow = isLoggedIn()
                && !AppConfig.isHideSyncFavoritesButton()
                && !TextUtils.equals(selectedTab.getType(), "friend");

        if (!shouldShow) {
            return;
        }

        boolean isSyncAllowed = FavoriteSyncApi.getInstance().isSyncAllowed();

        if (!isSyncAllowed) {
            return;
        }

        String text = getString(StringIds.syncButton);
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // The last sync time is kept per tab name.
        Date lastSync = FavoriteSyncApi.getInstance().getLastSyncTimestamp(selectedTab.getName());

        if(lastSync != null) {
            // Builds the last-sync text from lastSync and the current time, using day units and
            // the given date pattern.
            String date = new RelativeTimeFormatter.Builder()
                    .dateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()))
                    .unit(RelativeTimeFormatter.TimeUnit2.DAYS)
                    .time(lastSync.getTime())
                    .build()
                    .format(System.currentTimeMillis());

            builder.append("\n");
            builder.append(getString(StringIds.lastSyncedFormat, date));
            // Shrinks only the appended line: with text "Sync" (4 characters) the newline sits at
            // index 4 and the span runs from 5 to the end.
            builder.setSpan(new RelativeSizeSpan(0.75f),
                    text.length() + 1,
                    builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        new app.content.ActionDialog.Builder(builder, null)
                .setOnClick(this::onSyncClicked)
                .setTag("BtnSync")
                .attachTo(bottomBar)
                .show();
    }

    /**
     * Indexes in selected match exportItems because both were filled in the same loop of
     * showExportDialog.
     */
    private void exportSelected(boolean[] selected, ArrayList tabs, DialogInterface dialog, int which) {
        ArrayList<Tab> selectedTabs = new ArrayList<>();

        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selectedTabs.add((Tab) tabs.get(i));
            }
        }

        FavoriteExporter.export(getContext(), selectedTabs);
    }

    /**
     * Show the export dialog for selecting which tab / favorites to export
     *
     */
    private void showExportDialog() {
        ArrayList<Tab> exportItems = new ArrayList<>();
        List<String> tabNames = new ArrayList<>();
        TabsPagerAdapter pagerAdapter = (TabsPagerAdapter) viewPager.getAdapter();
        int size = pagerAdapter.getCount();

        // Friend and note tabs are left out; tabs fav, note and meeting give two export items.
        for (int i = 0; i < size; i++) {
            Tab item = pagerAdapter.getListItem(i);
            String tabType = item.getType();

            if(tabType.equals("friend") || tabType.equals("note")) {
                continue;
            }

            exportItems.add(item);
            tabNames.add(item.getTitle());
        }

        int tabCount = tabNames.size();

        // With two or more exportable tabs the user picks which to export; with one or none the
        // list is exported straight away.
        if (tabCount > 1) {
            // Starts with nothing checked; the listener below writes each toggle into this array,
            // and the OK handler reads it.
            final boolean[] selected = new boolean[tabCount];

            for (int i = 0; i < tabCount; i++) {
                selected[i] = false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(StringIds.exportDialogTitle)
                    .setMultiChoiceItems(tabNames.toArray(new CharSequence[tabCount]), selected,
                            (dialog, which, isChecked) -> setChoice(selected, dialog, which, isChecked))
                    .setPositiveButton(StringIds.okButton, (dialog, which) ->
                        exportSelected(selected, exportItems, dialog, which)
                    )
                    .setNegativeButton(StringIds.cancelButton, MainTabsFragment::onDialogCancel);
            builder.create().show();
        } else {
            FavoriteExporter.export(getContext(), exportItems);
        }
    }

    /**
     * Records a checkbox toggle at its item index.
     */
    private static void setChoice(boolean[] selected, DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }


    /**
     * Cancel only closes the dialog.
     */
    private static void onDialogCancel(DialogInterface dialog, int which) {
    }

    /**
     * Supplies the fragment used for the event tab and for any unrecognized tab name.
     */
    public static Fragment createEventFragment() {
        return ProductCore.getInstance().createHomeFragment();
    }

    private void exportNotes() {
        FavoriteNotes.showFavorites(getActivity());
    }

    /**
     * While favorite sync's enabled flag is set, logout is refused with a message; otherwise the
     * attendee session is logged out.
     */
    private static void logout() {
        if (FavoriteSyncApi.getInstance().enabled) {
            FeedbackFactory
                    .fromDefaultController()
                    .setTextResource(StringIds.logoutBlockedMessage)
                    .show();
        } else {
            AttendeeSyncManager.getInstance().logout();
        }
    }

    /**
     * Stops without a network; with a sync token it requests every sync, and without one it starts
     * the login flow.
     */
    private void onSyncClicked() {
        if (!ApiRequestSigner.ensureNetworkDefault()) {
            return;
        }

        AttendeeSyncManager api = AttendeeSyncManager.getInstance();

        if (api.hasSyncToken()) {
            resetSyncData();
        } else {
            api.startLogin(getActivity(), null);
        }
    }

    /**
     * Requests favorite, note and general data syncs in turn.
     */
    private void resetSyncData() {
        FavoriteSyncApi.getInstance().requestSync(null);
        ProductCore.getInstance().getComponent(NoteSyncApi.class).requestSync();
        ProductCore.getInstance().getComponent(DataSync.class).sync();
    }

    /**
     * Reads viewPager's TabsPagerAdapter, so it works only after setupTabs has set the adapter.
     */
    protected void updateBottomBar() {
        BottomBarView bottomBar = BottomBarFinder.findBottomBar(getView(), ResourceIds2.bottomBar);

        // Returns quietly when the layout has no bottom bar.
        if (bottomBar == null) {
            return;
        }
        bottomBar.applyTheme();

        // The pager's current index refers to the adapter's filtered tab list.
        Tab selectedTab = ((TabsPagerAdapter) viewPager.getAdapter()).getListItem(viewPager.getCurrentItem());

        // Fav, meeting and friend tabs get the sync, logout and export-all buttons, note tabs get
        // the notes button, and other types get none from here.
        if (TextUtils.equals(selectedTab.getType(), "fav")
                || TextUtils.equals(selectedTab.getType(), "meeting")
                || TextUtils.equals(selectedTab.getType(), "friend")) {

            addSyncButton(bottomBar, selectedTab);
            addLogoutButton(bottomBar);
            addFavesButton(bottomBar);
        } else if (TextUtils.equals(selectedTab.getType(), "note")) {
            addNotesButton(bottomBar);
        }
    }

    protected void setupTabs() {
        Nav navigation = getNavigation();
        // The adapter filters the store by the navigation's object types, so its positions are
        // indexes into that filtered list.
        final TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), itemRepository, navigation);

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Runs on every scroll-state change, including the final idle state after a page
                // settles, so the bar follows the selected tab.
                updateBottomBar();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
        });

        // allow for all caps
        tabStrip.setAllCaps(Theme.DimenLookup.of(getContext())
                .withResId(IntegerResources.tabsAllCaps).resolveInteger() == 1);
        // prepare the tab strip
        tabStrip.setViewPager(viewPager);
        TabStripStyler.applyDefaultTabStyle(tabStrip);
        tabStrip.setShouldExpand(true);
        // initialization logic to set the default position to use.
        int pos = navigation.getSelectedTab();
        String tab = navigation.getTab();
        int tabIdx = itemRepository.indexOfName(tab);

        if (tabIdx > 0) {
            navigation.setTab("");
            pos = tabIdx;
        }
        pos = pos >= 0 ? pos : 0;
        viewPager.setCurrentItem(pos);
        // Fills the bar for the start page without waiting for a scroll.
        updateBottomBar();
    }

    protected boolean isLoggedIn() {
        return FavoriteSyncApi.getInstance().isFavoriteSyncEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds.fragmentMainTabs, container, false);
    }

    @Override
    public void onEvent(SyncMode event) {
        super.onEvent(event);

        // Forwards the sync scope change to every child fragment that implements BackHandler.
        List<Fragment> fragments = getChildFragmentManager().getFragments();

        if (fragments != null) {

            for (Fragment fragment : fragments) {
                if (fragment instanceof BackHandler) {
                    ((BackHandler) fragment).onEvent(event);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableEventBus();
    }

    protected void postTabsEvent() {
        Nav navigation = getNavigation();
        if (navigation != null && getContext() != null){
            ScreenTracker.trackScreenViewAsync(new app.screens.UserFavoritesScreenView(navigation));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        postTabsEvent();
    }

    @Subscribe
    public void onAttendeeLogin(AttendeeSyncManager.UserLoggedInEvent event) {
        updateBottomBar();
    }

    @Subscribe
    public void onAttendeeLogout(AttendeeSyncManager.LogoutCompletedEvent event) {
        updateBottomBar();
    }

    @Subscribe
    public void onFavoriteSyncFinished(FavoriteSyncApi.SyncEvent event) {
        // Sync events with isEnabled false leave the bar unchanged.
        if (!event.isEnabled()) {
            return;
        }

        updateBottomBar();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (ViewPager) view.findViewById(ResourceIds2.viewPager);
        tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds2.tabStrip);

        // When a store exists, tabs are built and, with a sync token and the sync-on-load setting,
        // every sync is requested at once.
        if (itemRepository != null) {
            setupTabs();

            if (AttendeeSyncManager.getInstance().hasSyncToken() && AppConfig.isFavoriteViewSyncOnload()) {
                resetSyncData();
            }
        }
    }

    @Override
    public SyncMode getScope() {
        return SyncMode.MASTER;
    }

    /**
     * Maps pager positions to tabs of the shared store filtered by the navigation's object types;
     * getCount, getItem, getPageTitle and getListItem all use the same filtered index.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final FavoriteStore favoriteStore;
        public TabsPagerAdapter(FragmentManager fm, FavoriteStore favoriteStore, Nav nav) {
            // Behavior 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT: only the visible page's
            // fragment is resumed.
            super(fm, 1);
            this.favoriteStore = favoriteStore;
            this.types = nav.getObjTypes();
            this.nav = nav;
        }

        String[] types;
        Nav nav;

        @Override
        public Fragment getItem(int position) {
            Tab tab = favoriteStore.getTabForTypes(position, types);
            String name = tab.getName();
            List<String> objectTypes = Arrays.asList(tab.getTypes());
            Fragment fragment = null;

            // Chooses by tab type first: the meeting type or an "m" object type gives the session
            // list, and "note" gives the conversation list. Otherwise the tab name decides,
            // case-insensitively, and unknown names get the event fragment.
            if (tab.getType().equals("meeting") || objectTypes.contains("m")) {
                fragment = new SessionListFragment();
            } else if (tab.getType().equals("note")) {
                fragment = new ConversationListFragment();
            } else {
                if (name.equalsIgnoreCase("event")) {
                    fragment = createEventFragment();
                } else if (name.equalsIgnoreCase("venue")) {
                    fragment = new StatusFragment();
                } else if (name.equalsIgnoreCase("event_type")) {
                    fragment = new DegreeListFragment();
                } else if (name.equalsIgnoreCase("attendee")) {
                    fragment = new ItemListFragment2();
                } else {
                    fragment = createEventFragment();
                }
            }
            // Every fragment gets the same argument keys, filled from the tab plus the navigation
            // as a Uri.
            Bundle args = new Bundle();

            String[] types = tab.getTypes();
            int degree = tab.getMaxDegree();
            boolean forceLogin = tab.isForceLogin();
            String emptyViewTitle = tab.getEmptyTitle();
            String emptyViewSubtitle = tab.getEmptySubtitle();

            args.putStringArray("type", types);
            args.putInt("max_degree", degree);
            args.putBoolean("force_login", forceLogin);
            args.putParcelable("navigation", nav.toAndroidUri());
            args.putString("empty_view_title", emptyViewTitle);
            args.putString("empty_view_subtitle", emptyViewSubtitle);

            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return favoriteStore.countTabs(types);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return favoriteStore.getTabTitle(position, types);
        }

        public Tab getListItem(int position) {
            return favoriteStore.getTabForTypes(position, types);
        }
    }
}
