/*
 * Shows note conversations as swipeable tabs defined by a JSON array from the config, with a tab
 * strip bound to the pager. onCreate builds the tab model, onCreateView finds the pager and sets
 * up the bottom bar, and onViewCreated attaches the pager adapter and tab strip. When a sync token
 * exists, a note sync is requested each time the view is created.
 */
package app.ui2;

import android.os.Bundle;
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

import tabs.TabModel;

import org.json.JSONArray;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.ActionDialog;
import app.favorites.FavoriteNotes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.sync.AttendeeSyncManager;
import app.sync.NoteSyncApi;
import app.util.BottomBarFinder;
import app.util.TabStripStyler;

public class TabbedFragment2 extends LifecycleFragment {
    private ViewPager viewPager;
    /**
     * Built once in onCreate and shared with the pager adapter for tab count, titles and
     * arguments.
     */
    private TabModel tabModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONArray tabData = AppConfig.getNoteTabs();
        this.tabModel = new TabModel(tabData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.resIdH0, container, false);
        setupBottomBar(view);
        // Kept for onViewCreated, which sets its adapter.
        viewPager = (ViewPager) view.findViewById(ResourceIds2.resId2131297423);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Uses the child fragment manager, so the tab fragments belong to this fragment.
        TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), tabModel);
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds2.resId2131297228);

        TabStripStyler.applyDefaultTabStyle(tabStrip);
        // The strip is styled and then bound to the pager, which already has its adapter.
        tabStrip.setViewPager(viewPager);
        tabStrip.setShouldExpand(true);

        // A note sync is requested only when a sync token is present.
        if(AttendeeSyncManager.getInstance().hasSyncToken()) {
            ProductCore productCore = ProductCore.getInstance();
            NoteSyncApi noteSyncApi = productCore.getComponent(NoteSyncApi.class);
            noteSyncApi.requestSync();
        }
    }

    protected void setupBottomBar(View view) {
        BottomBarView bottomBarView = BottomBarFinder.findBottomBar(view, ResourceIds2.resId2131296380);
        // Assumes the layout contains the bottom bar, since it is used without a null check.
        bottomBarView.applyTheme();
        if(AppConfig.isExportNoteGlobalEnabled()) {
            String exportLabel = AccessibilityStrings.notesFooterExportButton();
            // The export action is added only when global note export is enabled, and it opens the
            // favorites screen.
            new ActionDialog.Builder(exportLabel, null)
                    .setOnClick(this::openFirstScreen)
                    .attachTo(bottomBarView)
                    .show();
        }
    }

    private void openFirstScreen() {
        FavoriteNotes.showFavorites(getActivity());
    }

    /**
     * Static, so it holds no reference to the enclosing fragment; it reads everything from the tab
     * model.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final TabModel tabModel;


        public TabsPagerAdapter(FragmentManager supportFragmentManager, TabModel tabModel) {
            super(supportFragmentManager, 1);

            this.tabModel = tabModel;
        }

        @Override
        public Fragment getItem(int i) {

            // Create new fragment and pass tab data
            Bundle data = new Bundle();
            // Each tab passes its table under "sql_table" and its types under "type" to a new
            // ConversationListFragment.
            TabModel.Tab tab = tabModel.getTab(i);
            data.putString("sql_table", tab.getTable());
            data.putStringArray("type", tab.getTypes());

            Fragment fragment = new ConversationListFragment();
            fragment.setArguments(data);

            return fragment;
        }

        @Override
        public int getCount() {
            // The tab count comes from the model, so an empty config array gives no pages.
            return tabModel.getCount();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabModel.getTitle(position);
        }
    }
}
