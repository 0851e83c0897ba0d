/*
 * Hosts attendee tabs in a pager, reading the tab list once from app config JSON and caching it in
 * tabs. getTabs keeps the configured entries whose type has a fragment, keeps the around-me tab
 * only while the beacon element is enabled, and falls back to one unlabeled attendee tab.
 * TabPagerAdapter builds each page's fragment from that list and gives it this fragment's
 * arguments. Sync events and back presses go on to child fragments that implement BackHandler, and
 * the navigation's tab name picks the starting page.
 */
package app.ui2;

import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.PagerAdapter;

import app.adapter.BackHandler;

import analytics.Nav;

import app.beacon.BeaconComponent;

import app.config2.AppConfig;

import app.model.SyncMode;

import app.screens.AttendeeListScreenView;
import app.screens.ScreenTracker;

import app.util.Logger;

import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import radar.RadarFragment;

public class TabbedAttendeeFragment extends TabPagerFragment {

    private List<TabInfo> tabs;

    /**
     * Types without a case here, like FB_FRIENDS and LI_FRIENDS, yield null, so getTabs
     * leaves them out.
     */
    private static Fragment createTabFragment(AttendeeTab tab) {
        Fragment contentFragment = null;
        switch (tab) {
            case ATTENDEES:
                contentFragment = new CategoryListFragment();
                break;
            case AROUND_ME_VENUE:
                contentFragment = new RadarFragment();
                break;
            case MATCHES:
                contentFragment = new Nav("/matches").createFragment();
                break;
        }

        return contentFragment;
    }

    private List<TabInfo> getTabs() {
        if (tabs == null) {
            // The networking tab setting takes priority; the attendee tab setting is used only
            // when it is empty.
            String config = AppConfig.getNetworkingTabs();
            if (TextUtils.isEmpty(config)) {
                config = AppConfig.getAttendeeTabs();
            }
            if (!TextUtils.isEmpty(config)) {
                try {
                    JSONArray tabsArray;
                    // Both an object holding a "tabs" array and a bare array are accepted. For
                    // example,
                    // {"tabs":[{"name":"People","type":"attendees"},{"name":"Friends","type":"fb_friends"}]}
                    // yields one tab, "People" of type ATTENDEES, because FB_FRIENDS has no
                    // fragment.
                    if (config.startsWith("{")) {
                        tabsArray = new JSONObject(config).getJSONArray("tabs");
                    } else {
                        tabsArray = new JSONArray(config);
                    }
                    tabs = new ArrayList<>(config.length());
                    for (int i = 0; i < tabsArray.length(); i++) {
                        JSONObject tab = tabsArray.getJSONObject(i);
                        String label = tab.getString("name");
                        try {
                            // Type names match case-insensitively by uppercasing in Locale.US; an
                            // unknown name throws IllegalArgumentException, which is logged and
                            // skips only that entry.
                            AttendeeTab tabType = AttendeeTab.valueOf(tab.getString("type").toUpperCase(Locale.US));
                            // The around-me tab is kept only when the beacon component's element
                            // is enabled.
                            // Types with no fragment in createTabFragment are skipped.
                            if (createTabFragment(tabType) == null) {
                                continue;
                            }
                            if (tabType != AttendeeTab.AROUND_ME_VENUE || ProductCore.getInstance().getComponent(BeaconComponent.class).getProgressBarElement().isBluetoothEnabled()) {
                                tabs.add(new TabInfo(label, tabType));
                            }
                        } catch (IllegalArgumentException e) {
                            Logger.logDebug("AttendeeList_Activity_Fragment", "Invalid tag name", e);
                        }
                    }
                } catch (JSONException e) {
                    // Any JSONException, such as an entry without "name" or "type", replaces the
                    // whole list with an empty one and drops tabs already parsed.
                    Logger.logDebug("AttendeeList_Activity_Fragment", "Error when parsing CONFIG_attendee_tabs", e);
                    tabs = new ArrayList<>();
                }
            } else {
                tabs = new ArrayList<>();
            }
        }
        // The fallback is added to the cached list itself, so it is added once and later calls see
        // a non-empty list.
        if (tabs.isEmpty()) {
            tabs.add(new TabInfo("", AttendeeTab.ATTENDEES));
        }
        return tabs;
    }
    protected void postTabConfig() {
        if (getNavigation() != null && getContext() != null) {
            // Screen tracking runs on each resume, and only when navigation and context are both
            // present.
            ScreenTracker.trackScreenViewAsync(new AttendeeListScreenView(getNavigation()));
        }
    }
    @Override
    public SyncMode getScope() {
        return SyncMode.MASTER;
    }

    @Override
    protected PagerAdapter createPagerAdapter() {
        return new TabPagerAdapter(getChildFragmentManager());
    }
    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
    }
    @Override
    public void onEvent(SyncMode mode) {
        super.onEvent(mode);
        // Every child fragment implementing BackHandler gets the sync mode, not just the visible
        // page.
        List<Fragment> frags = getChildFragmentManager().getFragments();
        if (frags != null) {
            for (Fragment f : frags) {
                if (f instanceof BackHandler) {
                    ((BackHandler) f).onEvent(mode);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        Fragment f = getCurrentFragment();
        // The current page handles back first; the base class handles it only when that page is
        // not a BackHandler.
        if (f != null && f instanceof BackHandler) {
            return ((BackHandler) f).onBackPressed();
        }
        return super.onBackPressed();
    }
    @Override
    public void onResume() {
        super.onResume();
        postTabConfig();
    }
    @Override
    protected void setupViewPager(View view) {
        super.setupViewPager(view);
        Nav n = getNavigation();
        if (n != null) {
            String st = n.getTab();
            if (!TextUtils.isEmpty(st)) {
                int i = 0;
                for (TabInfo ti : getTabs()) {
                    // Positions count in getTabs order, the same order the adapter uses. With tabs
                    // ATTENDEES and MATCHES, a navigation tab of "matches" selects page 1; with no
                    // match the pager keeps its default page.
                    if (ti.tab.name().equalsIgnoreCase(st)) {
                        viewPager.setCurrentItem(i);

                        break;
                    }
                    i++;
                }
            }
        }
    }
    private enum AttendeeTab {
        ATTENDEES,
        FB_FRIENDS,
        LI_FRIENDS,
        MATCHES,
        AROUND_ME_VENUE
    }

    private static class TabInfo {
        String label;
        AttendeeTab tab;

        private TabInfo(String label, AttendeeTab tab) {
            this.label = label;
            this.tab = tab;
        }

    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            // The second argument is passed to the FragmentPagerAdapter base as given.
            super(fm, 1);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getTabs().get(position).label;
        }

        @Override
        public Fragment getItem(int position) {

            // createTabFragment cannot return null here, because getTabs keeps only types it
            // builds and its fallback ATTENDEES has a fragment. Each call builds a new fragment
            // given this fragment's arguments.
            Fragment contentFragment = createTabFragment(getTabs().get(position).tab);
            contentFragment.setArguments(getArguments());
            return contentFragment;
        }

        @Override
        public int getCount() {
            return getTabs().size();
        }
    }
}
