/*
 * Shows a category list from a cursor loader inside an ad-capable list view, with an optional
 * "all" or category header, an optional info section and optional filter tabs. onViewCreated calls
 * initializeView, which builds one MergeListAdapter (info section view first, then the cursor row
 * adapter), attaches it to the ad list, sets up filter tabs when enabled and starts loader 0.
 * onCreateLoader reads the category from the navigation, falling back to the serial, and hands it
 * with the selected filter tag to the subclass's createCursorLoader. onLoadFinished swaps the
 * cursor into the row adapter. Header taps and the row click listener report to this fragment as
 * its own CategoryListener, and onCategorySelected routes to the category screen or the item
 * screen.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.view.AzimovAdListView;
import com.selbero.azimov.view.FilterTabStrip;

import app.adapter.CategoryListener;
import app.adapter2.CategoryRowAdapter;
import analytics.Nav;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Category;
import app.content.Theme;
import app.content.TopFilter;
import app.resources.DimenIds;
import app.resources.IntegerResources;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.resources.ResourceIdsTwo;
import app.resources.StringIds;
import app.ui.AdBannerRotator;
import app.util.ActionRouter;
import app.util.CustomFontManager;
import app.util.HashUtil;
import app.util.ImageUtil;
import app.util.SqlCursorLoader;
import app.util.ViewUtil;
import app.merge.MergeListAdapter;

/**
 * Abstract base; it serves as the callbacks for loader id 0 and as the CategoryListener that the
 * click handlers report to once onViewCreated has assigned it.
 */
public abstract class BaseAdListFragment2 extends LifecycleFragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        CategoryListener {


    // abstract methods

    /**
     * tableName of the content fragment
     */
    protected abstract String getTableName();

    /**
     * Creates the loader for the list cursor.
     */
    protected abstract SqlCursorLoader createCursorLoader(long filterId, long category, String search, boolean featuredOnly);

    /**
     * Screen class that onCategorySelected opens when the chosen category has children and the
     * all-categories flag is false.
     */
    protected abstract Class getCategoryClass();

    /**
     * the class of the items in this category
     */
    protected abstract Class getItemClass();
    /**
     * the title to use for the all header
     */
    protected String getDefaultTitle() { return AccessibilityStrings.categoryAllCellText(); }

    /**
     * Get the default header icon (when no category is provided)
     */
    public Drawable getDefaultIcon() {
        // Built through the theme's drawable lookup; createEmptyView hides the empty view's image
        // when this returns null.
        return Theme.DrawableLookup.of(getContext()).withResId(ResourceIdsTwo.defaultIcon()).build();
    }

    /**
     * Get the header icon to use when viewing a category
     */
    protected abstract Drawable getIconDrawable();

    /**
     * createEmptyView passes this to ViewUtil.setTextOrHide for the empty view's subtitle.
     */
    public String getSubtitle() {
        return getString(StringIds.subtitle);
    }

    /**
     * createEmptyView passes this to ViewUtil.setTextOrHide for the empty view's title.
     */
    public String getTitleText() {
        return getString(StringIds.titleText);
    }


    /**
     * Holds the info section view and then the cursor row adapter, in the order initializeView
     * adds them; onLoadFinished puts it on the list only when the cursor has rows.
     */
    protected MergeListAdapter adapter;
    /**
     * Stays null until onViewCreated assigns this fragment after initializeView, so every click
     * handler checks it before use.
     */
    protected CategoryListener categoryListener;
    /**
     * Set only by initializeView when the navigation id parses as a number; while null, the all
     * header is shown instead of a category header.
     */
    protected Category currentCategory;
    /**
     * Created by addListAdapter with no cursor; onLoadFinished gives it each loaded cursor and
     * onLoaderReset takes it away again.
     */
    protected CategoryRowAdapter cursorAdapter;
    /**
     * Looked up in setupAdList; configureAdapter, updateHeaderView, loadData and onLoadFinished
     * all use it, so setupAdList has to run first.
     */
    private AzimovAdListView adList;
    private View headerView;
    private FilterTabStrip filterTabs;
    /**
     * Handed to the row adapter. The clicked view's tag must hold a Long category id, which is
     * forwarded together with the configured show-all-in-parent flag.
     */
    protected View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            if (BaseAdListFragment2.this.categoryListener != null) {
                Long id = (Long) view.getTag();

                BaseAdListFragment2.this.categoryListener.onCategorySelected(id, AppConfig.isIndexCategoryShowAllInParent());
            }
        }
    };


    /**
     * Reads the text style from the theme by name, with a default style, and applies it through
     * the font manager; both header builders share it.
     */
    private void styleCategoryText(TextView textView) {
        Context context = getContext();
        int textStyle = Theme.getIntOrName(context, "category_list_all_textStyle", IntegerResources.defaultTextStyle);
        CustomFontManager.getInstance(context).applyStyle(textView,textStyle);

    }

    /**
     * Create the empty View
     */
    private View createEmptyView() {
        // Inflated without a parent and hidden at first; configureAdapter hands it to the ad list
        // as its empty view.
        LayoutInflater li = LayoutInflater.from(getContext());
        View empty = li.inflate(ResourceIds.resIdN, null, false);
        empty.setVisibility(View.GONE);


        String titleText = getTitleText();
        ViewUtil.setTextOrHide((TextView) empty.findViewById(ResourceIds2.resId2131296582), titleText);

        String subTitle = getSubtitle();
        ViewUtil.setTextOrHide((TextView) empty.findViewById(ResourceIds2.resId2131296579), subTitle);

        Drawable iconDrawable = getDefaultIcon();
        ImageView imageView = (ImageView)empty.findViewById(ResourceIds2.resId2131296577);
        // With no default icon the image view is hidden rather than left with an empty drawable.
        if (iconDrawable != null) {
            imageView.setImageDrawable(iconDrawable);
        } else {
            imageView.setVisibility(View.GONE);
        }

        return empty;
    }

    /**
     * Index of the selected filter tab; setupFilterTabs derives it from the navigation's top
     * filter, and the filter change listener updates it.
     */
    private int selectedTabIndex = 0;

    /**
     * Set up the ad list view of the page
     *
     * @param view
     */
    private void setupAdList(final View view) {
        // Does nothing for a null root view.
        if (view == null) return;
        adList = (AzimovAdListView) view.findViewById(ResourceIds2.resId2131296829);
        // Loads the ad for the navigation's ad page, normalized by AdBannerRotator, and pauses it
        // at once; onStart pauses it again and onStop destroys it.
        adList.loadAd(AdBannerRotator.normalizePage(getNavigation().getAdPage()));
        adList.pauseAds();
    }

    /**
     * Runs once the merged adapter is fully built, so the info section and rows are in place
     * before the list is shown.
     */
    private void configureAdapter() {
        adList.setAdapter(adapter);
        adList.setEmptyView(createEmptyView());
    }

    /**
     * The header stays on the list only while the filter tag is -1. For example, picking a tab
     * tagged 5 removes it, and picking a tab tagged -1 adds it back.
     */
    private void updateHeaderView() {
        if (this.headerView != null) {
            if (selectedCategoryId == -1L) {
                adList.addHeader(this.headerView);
            } else {
                adList.removeHeader(this.headerView);
            }
        }
    }

    /**
     * Filter tag passed to createCursorLoader as filterId, where -1 means no tab filter; the
     * filter change listener overwrites it.
     */
    private long selectedCategoryId = -1L;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the row adapter's cursor when the loader resets; nothing is done if the adapter
        // has not been built yet.
        if (this.cursorAdapter != null) {
            this.cursorAdapter.swapCursor(null);
        }
    }


    protected void setupFilterTabs(View view) {
        if (view == null) return;

        // The tab strip is shown only when this method runs, which initializeView does only if top
        // filters are enabled for the table and some exist.
        this.filterTabs = (FilterTabStrip)view.findViewById(ResourceIds2.resId2131297227);
        this.filterTabs.setVisibility(View.VISIBLE);

        // top filter details
        Nav nav = this.getNavigation();
        // Picks the last index whose serial equals the navigation's top filter, and keeps 0 if
        // none match. For example, serials {3, 7, 9} with top filter 7 give index 1.
        selectedTabIndex = 0;
        int globalTopFilter = nav.getTopFilter();
        long[] tabData = TopFilter.getTopFilterSerials(true);
        for(int i = 0; i < tabData.length; i++) {
            if(tabData[i] == globalTopFilter) {
                selectedTabIndex = i;
            }
        }

        // filters
        this.filterTabs.setOnFilterChangeListener(new FilterTabStrip.FilterChangeListener() {
            @Override
            public void onFilterChanged(long tag, int index) {
                // Stores the tab's tag as the loader's filter id and its index, then updates the
                // header before reloading, so the header matches the new filter.
                BaseAdListFragment2.this.selectedCategoryId = tag;
                BaseAdListFragment2.this.selectedTabIndex = index;

                BaseAdListFragment2.this.updateHeaderView();
                BaseAdListFragment2.this.loadData();
            }
        });

        // select the current tab
        filterTabs.post(new Runnable() {
            @Override
            public void run() {
                filterTabs.setCurrentItem(selectedTabIndex);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Only loader id 0 is handled; any other id gets null.
        if(id == 0) {
            long categoryId = -1;
            Nav nav = this.getNavigation();
            if(nav != null) {
                String idVal = nav.getCategory();
                // An empty category falls back to the serial; a non-numeric value is ignored, as in
                // initializeView, and the list shows "all".
                if(TextUtils.isEmpty(idVal)) {
                    // An empty category id falls back to the navigation serial.
                    idVal = nav.getSerial();
                }

                if(!TextUtils.isEmpty(idVal)) {
                    // Parsing failure yields -1, the same value used for "all".
                    categoryId = HashUtil.parseLongOrDefault(idVal, -1L);
                }
            }

            // No search text is passed, and featuredOnly is always false here.
            return createCursorLoader(selectedCategoryId, categoryId , null, false);
        }

        return null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is inflated here; initializeView finds the ad list and tab strip inside
        // it after the view exists.
        View view = inflater.inflate(ResourceIds.resIdLowerA0, container, false);

        return view;
    }

    /**
     * The order matters. setupAdList runs first because the header builders and configureAdapter
     * use the ad list. The info section is added before the row adapter so it sits above the rows.
     * configureAdapter follows both, and loadData comes last. getView must be non-null, which
     * holds when it is called from onViewCreated.
     */
    public void initializeView() {

        View rootView = this.getView();

        this.adapter = new MergeListAdapter();

        setupAdList(rootView);


        // apply background color
        rootView.setBackgroundColor(Theme.getColor(getContext(), ResourceIdsOne.backgroundColor()));

        // As in onCreateLoader, a non-numeric id here is ignored and the list shows "all".
        long categoryId = -1;
        if (getNavigation() != null) {
            Nav nav = this.getNavigation();
            String categoryIdVal = nav.getCategory();
            if(TextUtils.isEmpty(categoryIdVal)) {
                categoryIdVal = nav.getSerial();
            }

            if(!TextUtils.isEmpty(categoryIdVal)) {

                // A null default means a non-numeric id leaves categoryId at -1 and
                // currentCategory null.
                Long idVal = HashUtil.parseLongOrDefault(categoryIdVal, null);
                if(idVal != null) {
                    categoryId = idVal;
                    currentCategory = new Category(getTableName(), categoryId);

                }
            }
        }

        // With no parsed category the all header is built and the id is forced back to -1.
        if(currentCategory == null) {
            showAllHeader();
            categoryId = -1L;
        }


        addInfoSection(adapter, categoryId, currentCategory);

        // A navigation category of "42", for example, gives Category(table, 42), an info section
        // for 42 and a category header for it.
        if (categoryId != -1L) {
            showCategoryHeader(currentCategory);
        }

        addListAdapter(adapter);

        configureAdapter();

        // setup the filter tabs (if any)
        if (AppConfig.isTopFilterEnabledFor(getTableName()) && !TopFilter.isEmpty()) {

            setupFilterTabs(rootView);
        }

        // start loading the list
        loadData();
   }

    /**
     * Show an all header for the list
     */
    protected void showAllHeader() {
        // When the config hides the all cell, headerView stays null and updateHeaderView has
        // nothing to add.
        if (!AppConfig.isCategoryListHideAllCell()) {
            LayoutInflater li = getActivity().getLayoutInflater();
            this.headerView = li.inflate(ResourceIds.resIdR1, null, false);
            TextView textView = (TextView) this.headerView.findViewById(ResourceIds2.resId2131297303);
            ImageView badge = (ImageView) this.headerView.findViewById(ResourceIds2.resId2131297287);
            // The thumbnail is shown only when both thumbnail flags are on.
            if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
                badge.setVisibility(View.VISIBLE);
                badge.setImageDrawable(getIconDrawable());
            } else {
                badge.setVisibility(View.GONE);
            }

            // The themed header height is written into the color bar's layout params before the
            // header is laid out.
            int headerHeight = Theme.DimenLookup.of(Controller.getAppContext()).withResId(DimenIds.headerHeight()).resolveFloat().intValue();
            View colorBar = this.headerView.findViewById(ResourceIds2.resId2131296548);
            colorBar.getLayoutParams().height = headerHeight;
            textView.setText(this.getDefaultTitle());
            styleCategoryText(textView);

            // A tap reports -1 with allCategories false, so onCategorySelected routes on whether
            // category -1 has children.
            this.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // show all
                    CategoryListener listener = BaseAdListFragment2.this.categoryListener;
                    if (listener != null) {
                        listener.onCategorySelected(-1L, false);
                    }
                }
            });

            // add the header
            updateHeaderView();
        }
    }


    /**
     * Show a header based on the current category
     *
     * @param category
     */
    protected void showCategoryHeader(final Category category) {
        // Governed by the sub-category hide flag rather than the top-level one.
        if (!AppConfig.isSubCategoryListHideAllCell()) {
            LayoutInflater li = getActivity().getLayoutInflater();
            this.headerView = li.inflate(ResourceIds.resIdR1, null, false);
            TextView textView = (TextView) this.headerView.findViewById(ResourceIds2.resId2131297303);
            ImageView badge = (ImageView) this.headerView.findViewById(ResourceIds2.resId2131297287);
            if (AppConfig.isShowCategoryRowThumbnail() && AppConfig.isShowCategoryRowAllThumbnail()) {
                badge.setVisibility(View.VISIBLE);
                String url = category.getPictureUrl();
                // The category's picture is loaded by URL into the badge, with the header icon as
                // placeholder.
                ImageUtil.ImageViewRequest req = ImageUtil.ImageViewRequest.forUrl(badge, url).setPlaceholder(getIconDrawable());
                req.load();
            } else {
                badge.setVisibility(View.GONE);
            }

            // The label is followed by a space and the name; a label L with name "Food" gives "L
            // Food", and an empty name leaves the label alone.
            String categoryTitle = getString(StringIds.categoryLabel);

            String categoryName = category.name();
            if(!TextUtils.isEmpty(categoryName)) {
                categoryTitle += " " + categoryName;
            }


            textView.setText(categoryTitle);
            styleCategoryText(textView);
            this.headerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show items directly
                    CategoryListener listener = BaseAdListFragment2.this.categoryListener;
                    if (listener != null) {
                        // A tap passes allCategories true, so the item screen opens directly for
                        // this category with all leaves flagged.
                        listener.onCategorySelected(category.getId(), true);
                    }
                }
            });

            // add the header
            updateHeaderView();
        }
    }

    /**
     * The row adapter starts without a cursor and shares categoryClickListener; it is added after
     * the info section so rows follow it.
     */
    protected void addListAdapter(MergeListAdapter adapter) {
        // complex view
        this.cursorAdapter = new CategoryRowAdapter(getActivity(), null, categoryClickListener, getTableName());
        adapter.addAdapter(cursorAdapter);
    }

    /**
     * Opens the category screen when the category has children and allCategories is false, and the
     * item screen otherwise. The id goes into the navigation as a decimal string. For example, 12
     * with children and false gives the category screen with category "12".
     */
    @Override
    public void onCategorySelected(long category, boolean allCategories) {

        Category categoryVal = createCategory(category);
        Class targetClass;

        if(categoryVal.hasChildren(getContext()) && !allCategories) {
            // show category
            targetClass = getCategoryClass();
        } else {
            // show items directly
            targetClass = getItemClass();
        }

        Nav nav = analytics.Nav.forClass(targetClass);
        nav.setCategory("" + category);
        if (allCategories) {
            nav.setAllLeaves(true);
        }
        ActionRouter.routeDefault(nav);
    }

    protected Category createCategory(long category) {
        return new Category(getTableName(), category);
    }

    /**
     * Does nothing unless category list headers are enabled. For -1 it adds one text view.
     * Otherwise it adds the category name, as a two-line view with the parent's name when
     * sub-category headers are enabled. A parent ref of 0 leaves the parent title null.
     * categoryEntity must be non-null whenever category is not -1, which initializeView ensures.
     */
    protected void addInfoSection(MergeListAdapter adapter, long category, Category categoryEntity) {
        if (AppConfig.isCategoryListHeadersEnabled()) {
            if (category == -1) {
                View infoSection = ViewUtil.DialogBuilder.fromText(getActivity(), AccessibilityStrings.detailEventHeaderCategories()).build();
                adapter.addView(infoSection);
            } else {
                // show title & parent / popular items
                String categoryTitle = categoryEntity.name();
                if (AppConfig.isSubcategoryListHeadersEnabled()) {

                    // figure out the parent if we should
                    String parentTitle = null;
                    long parentId = Category.getParentRef(getTableName(), category);
                    if (parentId != 0l) {
                        parentTitle = Category.getNameBySerial(getTableName(), parentId);
                    }

                    View infoSection = ViewUtil.createTwoLineView(getActivity(), categoryTitle, parentTitle);
                    adapter.addView(infoSection);
                } else {
                    View infoSection = ViewUtil.DialogBuilder.fromText(getActivity(), categoryTitle).build();
                    adapter.addView(infoSection);
                }


            }
        }
    }

    /**
     * Sets the list's empty state and then starts or reuses loader 0 with this fragment as
     * callbacks.
     */
    protected void loadData() {
        adList.setEmptyState(1);

        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (loader.getId() == 0) {

            // moveToFirst returning false means no rows, so a fresh empty adapter replaces the
            // merged one, including its info section.
            if (!data.moveToFirst()) {
                // nothing to show: use an empty adapter
                adList.setAdapter(new MergeListAdapter());
            } else {
                adList.setAdapter(adapter);
            }

            // The cursor is still swapped in when empty, so the row adapter never keeps the
            // previous one.
            this.cursorAdapter.swapCursor(data);

            // The empty state is reset only after the adapter choice and cursor swap.
            adList.setEmptyState(0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initializeView runs before the listener is assigned; taps before then are ignored by the
        // null checks.
        initializeView();
        try {
            this.categoryListener = this;
        } catch (final Exception e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement OnCategorySelectedListener");
        }
    }

    /**
     * Ads stay paused on start; onStop destroys them.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (adList != null) {
            adList.pauseAds();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adList != null) {
            adList.destroyAds();
        }
    }
}
