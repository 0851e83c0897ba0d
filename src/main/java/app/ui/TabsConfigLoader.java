/*
 * Builds the pages of a tabbed screen from the tab JSON array of a Nav. Each entry becomes a Nav
 * from its url, skipping nested tab sets, untitled tabs and tabs without a fragment. The kept list
 * goes to the adapter, the tab strip is refreshed and the pager moves to the selected tab.
 */
package app.ui;

import android.net.Uri;

import androidx.viewpager.widget.ViewPager;

import analytics.Nav;

import app.adapter2.TabFragmentAdapter;
import app.util.AppUtils;
import app.util.Logger;

import com.selbero.azimov.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabsConfigLoader {
    private JSONArray tabsJson;

    public TabsConfigLoader(Nav nav) {
        tabsJson = nav.getTabs();
    }

    public void load(TabFragmentAdapter adapter, ViewPager viewPager, PagerSlidingTabStrip tabStrip) {
        int firstSelectedTab = 0;
        List<Nav> tabs = new ArrayList<>();
        for(int i = 0; i < tabsJson.length(); i++) {
            try {
                JSONObject tabData = tabsJson.getJSONObject(i);
                // A missing url throws JSONException, which skips this entry; title and selected
                // are optional.
                String url = tabData.getString("url");
                String title = tabData.optString("title", null);
                boolean currentTab = tabData.optBoolean("selected");

                Nav tabItem = new Nav(Uri.parse(url));
                if(tabItem.hasTabs()) {
                    Logger.error("GenericTabsController", "Warning: Config attempting to load tabs recursively inside of tabs -- please don't do this!");
                    continue;
                }
                if(title != null) {
                    tabItem.setTitle(title);
                }
                // Only tabs with a title and a fragment are added
                if (AppUtils.isNotEmpty(tabItem.getTitle()) && tabItem.createFragment() != null) {
                    tabs.add(tabItem);
                    if(currentTab) {
                        // The index counts kept tabs only, and a later selected tab overrides an
                        // earlier one; if entry 1 of three is dropped and entry 2 is selected,
                        // page 1 is chosen.
                        firstSelectedTab = tabs.size() - 1;
                    }
                }
            } catch (JSONException e) {
                Logger.debug("GenericTabsController", "Invalid Json for tab: " + tabsJson.optString(i));
            }
        }
        // The adapter gets its pages before the strip is refreshed and the current item set.
        adapter.setPages(tabs);
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(firstSelectedTab);
    }
}
