/*
 * Turns the navigation's search-tabs JSON into tab navigations and loads them into the pager.
 * Entries are dropped if they lack a "url", point anywhere other than "/search_results", contain
 * tabs themselves, have no title, or do not resolve to a router target. The tab marked "selected"
 * becomes the current page, counted among the accepted tabs only.
 */
package search;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import analytics.Nav;

import app.util.AppUtils;
import app.util.Logger;

/**
 * Tabs Controller:  This class is responsible for preparing the array of {@link Nav} items for the tabs.
 *
 */
public class SearchTabsController {
    private JSONArray tabsJson;

    public SearchTabsController(Nav nav) {
        this.tabsJson = nav.getSearchTabs();
    }

    public void loadTabs(SearchTabsAdapter adapter, ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
        List<Nav> tabs = new ArrayList<>();
        // Defaults to the first tab when no accepted entry is marked selected.
        int selected = 0;

        for (int i = 0; i < this.tabsJson.length(); i++) {
            try {
                JSONObject json = this.tabsJson.getJSONObject(i);
                // getString throws JSONException when "url" is missing, so that entry is logged
                // and skipped.
                String navigation = json.getString("url");
                String title = json.optString("title", null);
                boolean selectedItem = json.optBoolean("selected");

                Nav nav = new Nav(Uri.parse(navigation));
                if (!"/search_results".equals(nav.getPath())) {
                    Logger.debug("SearchTabsController", "Only /search_results are allowed as tabs within search.");
                } else if (nav.hasSearchTabs() || nav.hasTabs()) {
                    Logger.debug("SearchTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                } else {
                    if (title != null) {
                        nav.setTitle(title);
                    }

                    // A tab with neither a config title nor a navigation title is dropped, because
                    // the strip needs a label.
                    if (AppUtils.isNotEmpty(nav.getTitle())) {
                        Object target = ProductCore.getInstance().createRouter().resolve(nav);

                        if (target != null) {
                            tabs.add(nav);

                            if (selectedItem) {
                                // The index counts accepted tabs only, and a later selected entry
                                // overrides an earlier one: if A is kept, B is rejected and C is
                                // kept and selected, selected is 1.
                                selected = tabs.size() - 1;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Logger.debug("SearchTabsController", "Invalid Json for tab: " + this.tabsJson.optString(i));
            }
        }

        // The adapter gets its tabs before the strip redraws and the pager moves, so both see the
        // new count.
        adapter.setTabs(tabs);
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(selected);
    }
}
