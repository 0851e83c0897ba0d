/*
 * Builds swipeable detail tabs: sections read from details_display_tabs for one display type, each
 * holding the detail items that belong to it, and one scroll view per tab. remove(displayType) is
 * expected to run before setItems. It fills sections, the detail-serial-to-position map and one
 * empty item list per tab; without it detailItems is empty and every item is dropped by the caught
 * IndexOutOfBoundsException. setItems sorts items into those lists and drops empty tabs, and
 * createItemView builds and caches each tab's view. sections and detailItems are parallel lists,
 * so every add or remove touches both at the same index.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.ObservableScrollView;

import app.adapter.Attachable;
import app.adapter.BooleanCallback;
import app.adapter.DetailsItem;
import app.adapter.DetailsTabs;
import app.adapter.ResizableItem;
import app.bus.EventBus;
import app.fragments.LinkOrFeedbackFragment;
import app.fragments.SectionHeader;
import app.map.MapEvent;
import app.resources.DimenIds;
import app.util.AppUtils;
import app.util.Logger;
import app.util.SqlQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sqlcipher.database.SQLiteException;

public class DetailsTabController implements DetailsTabs {

    /**
     * Keeps the application context, not the activity passed to createItemView, for spacer views
     * and dimension lookups.
     */
    public DetailsTabController() {
        context = Controller.getAppContext();
    }

    /**
     * Empties each tab's list but keeps the lists, so positions from sectionIndexByKey still line
     * up.
     */
    private void clearItems() {
        for (List<DetailsItem> items : detailItems) {
            items.clear();
        }
    }

    /**
     * A 1-pixel-wide view tagged with the tab_top_spacer id that reserves the given height at the
     * top of a tab's content.
     */
    private View createSpacer(int height) {
        View tabTopSpace = new View(context);
        tabTopSpace.setId(app.resources.R.id.tab_top_spacer);
        tabTopSpace.setLayoutParams(new ViewGroup.LayoutParams(1, height));
        return tabTopSpace;
    }

    /**
     * The page margin is read as a float, truncated to whole dp and converted to pixels; only left
     * and right are set, top and bottom become 0.
     */
    private void applyMargins(ViewGroup.MarginLayoutParams params) {
        int px = AppUtils.dpToPx(Theme.DimenLookup.of(context).withResId(DimenIds.pageMargin).resolveFloat().intValue());
        params.setMargins(px, 0, px, 0);

    }

    /**
     * A new header view starts only when the item's header title differs, ignoring case, from the
     * current header's, so consecutive items with the same title share one header; an empty title
     * returns the current header unchanged.
     */
    private SectionHeader addSectionHeader(LinearLayout container, SectionHeader sh, DetailsItem detailItem) {
        String newSection = detailItem.getHeaderTitle();
        if (TextUtils.isEmpty(newSection)) {
            return sh;
        }
        if (!newSection.equalsIgnoreCase(sh.getHeaderTitle())) {
            sh = new SectionHeader();
            View sectionHeader = sh.createView(container);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (sh.hasMargins()) {
                applyMargins(lp);
            }
            container.addView(sectionHeader, lp);
        }
        sh.addSection(detailItem);
        return sh;
    }

    /**
     * Each item goes to the tab mapped from its id, and unknown ids go to tab 0. If sections is
     * shorter than loadedSections, an earlier call dropped tabs, so the full loaded set and fresh
     * lists are restored first. Cached views are discarded because tab contents and positions can
     * change.
     */
    @Override
    public void setItems(List<DetailsItem> items) {
        clearItems();
        if (sections.size() < loadedSections.size()) {
            // Restore sections removed by an earlier call so the key-to-index map stays valid.
            sections.clear();
            sections.addAll(loadedSections);
            detailItems.clear();
            for (int i = 0; i < loadedSections.size(); i++) {
                detailItems.add(new ArrayList<DetailsItem>());
            }
        }
        viewCache.clear();

        for (DetailsItem item : items) {
            Integer sectionId = sectionIndexByKey.get("" + item.getId());
            if (sectionId == null) {
                sectionId = 0;
            }
            try {
                detailItems.get(sectionId).add(item);
                // The last info item placed in a tab supplies that tab's subtitle.
                if (item.isInfoItem()) {
                    sections.get(sectionId).setInfoItem(item);
                }
            } catch (IndexOutOfBoundsException e) {
                Logger.logInfo(TAG, "IndexOutOfBoundsException", e);
            }
        }

        // remove empty sections and sections whose single link or feedback item has no data

        for (int i = detailItems.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the lower indices valid while entries are removed from
            // both parallel lists.
            List<DetailsItem> list = detailItems.get(i);
            // A tab whose only item is a link or feedback fragment with a data key but no data
            // under that key is dropped.
            if (list.size() == 1 && list.get(0) instanceof LinkOrFeedbackFragment) {
                LinkOrFeedbackFragment fragment = (LinkOrFeedbackFragment) list.get(0);
                String dataKey = fragment.getDataKey();
                if (!TextUtils.isEmpty(dataKey) && TextUtils.isEmpty(fragment.getItem().getDataExtension(dataKey))) {
                    detailItems.remove(i);
                    sections.remove(i);
                    continue;
                }
            }
            if (list.size() == 0) {
                detailItems.remove(i);
                sections.remove(i);
            }
        }
    }

    /**
     * Linear search by key; an unknown key returns 0, the first tab, rather than -1.
     */
    @Override
    public int indexOf(String key) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void clear() {
        // sections and viewCache are emptied along with the items.
        detailItems.clear();
        sections.clear();
        loadedSections.clear();
        viewCache.clear();
        sectionIndexByKey.clear();
        scrollListener = null;
    }

    /**
     * Loads the tabs for a display type: each row is one tab with its serial, name and
     * comma-joined details_display serials, in sort_order, and each serial maps to the tab's
     * position. With no rows, one "Not shown" tab with key -1 and one empty list are added. The
     * result is copied to loadedSections so setItems can restore it.
     */
    @Override
    public void remove(String displayType) {
        {
            SqlQuery q = new SqlQuery();
            q.appendSql("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.serial) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
            q.addArg(displayType);

            try {
                Cursor c = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(q);
                int pos = 0;
                while (c.moveToNext()) {
                    String sectionSerial = c.getString(0);
                    String sectionName = c.getString(1);
                    sections.add(new Section(sectionSerial, sectionName));
                    // GROUP_CONCAT joins serials with commas, so "12,15" maps both 12 and 15 to
                    // this tab's position.
                    for (String detailSerial : c.getString(2).split(",")) {
                        sectionIndexByKey.put(detailSerial, pos);
                    }
                    detailItems.add(new ArrayList<DetailsItem>());
                    pos++;
                }
                c.close();
            } catch (SQLiteException e) {
                Logger.logInfo(TAG, "loadSections", e);
            }
        }

        if (sections.isEmpty()) {
            sections.add(new Section("Not shown"));
        }
        if (detailItems.isEmpty()) {
            detailItems.add(new ArrayList<DetailsItem>());
        }
        loadedSections.clear();
        loadedSections.addAll(sections);
    }

    /**
     * Tells each item of the tab at pos that it is shown; out-of-range positions are ignored.
     */
    @Override
    public void setPosition(int pos) {
        if (pos >= 0 && pos < detailItems.size()) {
            if (pos < sections.size()) {
                List<DetailsItem> items = detailItems.get(pos);
                for (DetailsItem item : items) {
                    item.onShown();
                }
            }
        }
    }

    /**
     * A cached view for pos is reused after being detached from its old parent, since a view can
     * have only one parent. Otherwise a scroll view stacking the tab's items top to bottom is
     * built and cached. completion is called synchronously with TRUE in both cases.
     */
    @Override
    public View createItemView(Context activity, int pos, int topPad, BooleanCallback completion) {
        View result = viewCache.get(pos);
        if (result == null) {
            ObservableScrollView v = new ObservableScrollView(activity);
            result = v;
            v.setFillViewport(true);
            LinearLayout container = new LinearLayout(activity);
            container.setOrientation(LinearLayout.VERTICAL);
            List<DetailsItem> list = getSectionItems(pos);
            SectionHeader sh = new SectionHeader();
            // A single resizable item takes the top padding itself. Otherwise a topPad spacer is
            // added and the scroll listener attached, so only those tabs report scrolls.
            if (list.size() == 1 && list.get(0) instanceof ResizableItem) {
                ((ResizableItem)list.get(0)).onValue(topPad);
            }
            else if (container.getChildCount() == 0 || container.getChildAt(0).getId() != app.resources.R.id.tab_top_spacer) {
                container.addView(createSpacer(topPad));
                v.setScrollViewListener(scrollListener);
            }

            for (DetailsItem item : list) {
                View child = item.createView(container);
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                if (lp == null) {
                    lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                if (item.hasMargins() && lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lp;
                    applyMargins(params);
                }

                // The header is added before the child so it appears above the item that starts
                // the section.
                if (item.startsSection()) {
                    sh = addSectionHeader(container, sh, item);
                }
                container.addView(child, lp);
                // onAttach and onLayoutReady run right after the child joins the container, before
                // the container is added to the scroll view.
                if (item instanceof Attachable) {
                    Attachable attachable = (Attachable)item;
                    attachable.onAttach();
                    attachable.onLayoutReady();
                }
            }

            v.addView(container);
            viewCache.put(pos, result);
        } else {
            ViewGroup parent = (ViewGroup) result.getParent();
            if (parent != null) {
                parent.removeView(result);
            }
        }

        if (completion != null) {
            completion.onResult(Boolean.TRUE);
        }
        return result;
    }

    /**
     * Title and subtitle are joined with a space, so "Music" and "Sat" give "Music Sat"; an empty
     * subtitle leaves the title alone.
     */
    @Override
    public String getLabelAt(int pos) {
        Section section = sections.get(pos);
        String title = section.getTitle();
        String subtitle = section.getSubtitle();
        if (!subtitle.isEmpty()) {
            return title + " " + subtitle;
        }
        return title;
    }

    /**
     * Returns null until createItemView has built the view for pos.
     */
    @Override
    public View getViewAt(int pos) {
        return viewCache.get(pos);
    }

    @Override
    public int getCount() {
        return detailItems.size();
    }

    private class Section {
        /**
         * Fallback tabs get the key "-1".
         */
        public Section(String title) {
            this("-1", title);
        }

        private String getSubtitle() {
            return (infoItem != null) ? infoItem.getSubtitle() : "";
        }

        public Section(String key, String title) {
            this.key = key;
            this.title = title;
        }

        public String getKey() {
            return key;
        }

        public String getTitle() {
            return title;
        }

        public void setInfoItem(DetailsItem item) {
            infoItem = item;
        }

        private String key;
        private String title;
        private DetailsItem infoItem;
    }

    public List<DetailsItem> getSectionItems(int pos) {
        return detailItems.get(pos);
    }

    List<Section> sections = new Vector<>();
    private final List<Section> loadedSections = new Vector<>();
    Map<String, Integer> sectionIndexByKey = new HashMap<>();
    List<List<DetailsItem>> detailItems = new Vector<>();

    Map<Integer, View> viewCache = new HashMap<>();
    private final Context context;
    /**
     * Each scroll posts the new vertical offset t as a MapEvent; any exception from posting is
     * logged and swallowed.
     */
    ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {
        @Override
        public void onScrolled(ObservableScrollView view, int l, int t, int oldl, int oldt) {
            try {
                EventBus.post(new MapEvent(t));
            } catch (Exception e) {
                Logger.info(TAG, e.getMessage());
            }
        }
    };

    private static final String TAG = "DetailsTabControllerImpl";
}
