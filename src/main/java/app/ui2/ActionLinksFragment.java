/*
 * Shows a navigation page's action links as a list made of one cursor-backed adapter per link
 * section, each fed by its own loader whose id is that section's index in sections. setUpViews
 * reads the page from the fragment arguments and queries the section records. For each record it
 * adds an optional header and a section adapter, then decides row mode from the link sizes and
 * attaches the combined adapter and background. A SyncMode event recomputes the hidden and
 * favorite filters, destroys every section loader and rebuilds the views. When the portrait-lock
 * setting is on, the activity is held in portrait between onStart and onStop.
 */
package app.ui2;

import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.ActionLink;
import app.content.ResourceUtils;
import app.content.Theme;

import java.util.ArrayList;

import app.resources.ResourceIdsOne;

import analytics.Nav;

import app.model.SyncMode;

import app.util.AppUtils;
import app.util.NavigationArgs;
import app.util.ViewUtil;

import app.config2.AppConfig;

import app.screens.ScreenTracker;
import app.screens.FeatureTilesScreenView;
import app.screens.ActionLinksScreenView;

import app.adapter2.ActionLinksAdapter;

import app.merge.MergeListAdapter;

/**
 * Lists the action links of a navigation page, with one adapter section per link section.
 */
public class ActionLinksFragment extends BaseAdListFragment {

    /**
     * Section adapters in the order they were added; a section's list index is also its loader id,
     * which is how onLoadFinished and onLoaderReset find the adapter to feed.
     */
    protected ArrayList<ActionLinksAdapter> sections = new ArrayList<>();

    /**
     * Set in setUpViews when any link on the page has the size "row"; it picks which screen view
     * postNavigationEvent tracks.
     */
    private boolean rowMode = false;

    /**
     * Filters passed to the section query, the size query and each loader; computed in
     * onViewCreated and again on each SyncMode event.
     */
    private boolean showHidden = false;
    private boolean showFavorites;
    /**
     * Sticky flag: once any updateEmptyState call passes true it stays true.
     */
    private boolean hasBeenVisible;
    /**
     * True only while this fragment itself switched the activity to portrait, so onStop restores
     * sensor orientation only in that case.
     */
    private boolean orientationLocked;

    /**
     * Row click callback handed to each section adapter; it switches the list to single choice and
     * checks the row that holds the clicked view.
     */
    private void selectItem(View v) {

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        getListView().setItemChecked(getListView().getPositionForView(v), true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the section's cursor so the adapter no longer reads it after the loader resets.
        ActionLinksAdapter adapter = sections.get(loader.getId());
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // The three keys match the ones addSection writes into the loader bundle.
        String sectionRef = args.getString("sectionRef");
        String parentRef = args.getString("parentRef");
        String pageRef = args.getString("navigationPageRef");

     return  ActionLink.createLoader(getContext(),sectionRef,parentRef,pageRef,showHidden,showFavorites);
    }

    @Override
    public void onEvent(SyncMode syncMode) {
        // The filters are recomputed first so the rebuilt sections query with the new values.
        showHidden = AppUtils.isNotSlaveAndTablet(getActivity(), getScope());
        showFavorites = AppUtils.isPortraitNotSlave(getActivity(), getScope());

        if(getView() != null) {
            // Loader ids run from 0 to sections.size() - 1, so this destroys every section loader
            // before the list is cleared, and the rebuild reuses ids from 0.
            for (int i = 0; i < sections.size(); i++) {
                LoaderManager.getInstance(this).destroyLoader(i);
            }
            sections.clear();
            // Reset so the rebuild derives row mode afresh; otherwise a page that no longer has
            // row links would keep row mode.
            rowMode = false;
            setUpViews();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The loader id indexes sections, so the cursor goes to the adapter of the section that
        // created this loader.
        sections.get(loader.getId()).swapCursor(data);
        super.onLoadFinished(loader, data);
    }

    @Override
    protected void updateEmptyState(boolean canHandleAction) {
        // Passes the sticky value: calls with true, false, false all hand true to the base.
        super.updateEmptyState(hasBeenVisible |= canHandleAction);
    }

    protected void addSection(MergeListAdapter adapter, final String parentRef, final String navPageRef,
            boolean hideCellImage, final String sectionId) {
        // The adapter starts without a cursor and receives one in onLoadFinished.
        final ActionLinksAdapter sectionAdapter = new ActionLinksAdapter(this, null, hideCellImage, this::selectItem);

        adapter.addAdapter(sectionAdapter);
        // Taken before the add, so it equals the new adapter's position and becomes its loader id;
        // with two sections already present it is 2.
        final int i = sections.size();

        sections.add(i, sectionAdapter);
        final Bundle bundle = new Bundle();

        bundle.putString("sectionRef", sectionId);
        bundle.putString("parentRef", parentRef);
        bundle.putString("navigationPageRef", navPageRef);

        // initLoader reuses an existing loader with this id if there is one, otherwise it calls
        // onCreateLoader with the bundle.
        LoaderManager.getInstance(this)
                .initLoader(i, bundle, this);
    }

    /**
     * Tracks the screen view only when both a navigation and a context are available; called on
     * each resume.
     */
    protected void postNavigationEvent(){
        Nav nav = getNavigation();

        if (nav != null && getContext() != null) {
            if (rowMode) {
                ScreenTracker.trackScreenViewAsync(new FeatureTilesScreenView(nav));
            } else {
                ScreenTracker.trackScreenViewAsync(new ActionLinksScreenView(nav));
            }
        }
    }

    @Override
    protected void setupNavigation() {
        // nothing to set up for this screen
    }

    @Override
    public void onResume() {
        super.onResume();
        postNavigationEvent();
    }
    @Override
    public void onStart() {
        super.onStart();

        // Locks only if the activity is not already portrait, so a portrait request made elsewhere
        // is not recorded as this fragment's lock.
        if (isTabletLayout() && getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationLocked = true;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Sensor orientation is restored only when portrait was set here, which leaves a
        // portrait lock made elsewhere in place; the recreation that the lock itself causes keeps it.
        if (isTabletLayout() && getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientationLocked
                && !getActivity().isChangingConfigurations()) {
            orientationLocked = false;
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showHidden = AppUtils.isNotSlaveAndTablet(getActivity(), getScope());
        showFavorites = AppUtils.isPortraitNotSlave(getActivity(), getScope());

        view.setBackgroundColor(Integer.valueOf(Theme.getColor(getContext(), ResourceIdsOne.actionLinksBackground)));
    }

    /**
     * Returns the portrait-lock setting that onStart and onStop check.
     */
    private Boolean isTabletLayout() {
        return AppConfig.isLockActionLinkPortrait();
    }

    @Override
    protected void setUpViews() {
        super.setUpViews();

        // Without navigation arguments, no section is built and the adapter is never attached.
        Nav nav = NavigationArgs.fromBundle(getArguments());
        if(nav == null){
            return;
        }

        String parentRef = nav.getParentRef();
        // Appending an empty string turns the reference into a String for the queries and the name
        // suffixes below.
        String navPageRef = nav.getNavigationPageRef() + "";
        boolean hideCellImage = nav.isHideCellImage();

        Cursor sections = ActionLink.querySections(parentRef, navPageRef, showHidden, showFavorites);

        // With no section records, one default section with id "0" is added so the page's links
        // still load.
        if (sections.getCount() > 0){
            while (sections.moveToNext()) {
                // Column 0 holds the section id and column 1 its title.
                String sectionId  = sections.getString(0);
                String sectionTitle = sections.getString(1);
                // Show a interstitial header for all sections but the default
                if(!sectionId.equals("0") && !TextUtils.isEmpty(sectionTitle)) {
                    // The header view is added before the section adapter, so it appears above
                    // that section's rows.
                    concatAdapter.addView(ViewUtil.DialogBuilder.fromText(getContext(), sectionTitle)
                            .setPrimaryText("action_links_")
                            .setSecondaryText(navPageRef.equals("0") ? "" : "_" + navPageRef)
                            .build());
                }
                addSection(concatAdapter, parentRef, navPageRef, hideCellImage, sectionId);
            }
        } else {
            // Show a default section if a section record doesn't exist
            addSection(concatAdapter, parentRef, navPageRef, hideCellImage, "0");
        }

        sections.close();

        // Row mode is used when any link of the page has the size "row"
        final Cursor cSizes = ActionLink.queryForPage(navPageRef, showHidden, showFavorites);

        if (cSizes.getCount() > 0) {
            while (cSizes.moveToNext()) {
                // Compared in lower case, so "Row" or "ROW" also turn row mode on; the loop keeps
                // reading after a match.
                if (cSizes.getString(0).toLowerCase().equals("row")) {
                    rowMode = true;
                }
            }
        }
        cSizes.close();

        // set now that we loaded the cursors
        getListView().setAdapter(concatAdapter);
        getListView().setDivider(null);
        // check if we have a background image
        String roKey = navPageRef.equals("0") ? "action_links_background" : "action_links_background_" + navPageRef;
        Drawable bg = Theme.DrawableLookup.of(getContext()).withName(roKey).build();
        boolean useTranslucent = bg != null;
        // draw the background if not null
        if (useTranslucent) ResourceUtils.setBackground(getListView(), bg);
        // The last argument is false when a background image was set.
        ViewUtil.configureListView(getActivity(), getListView(), !useTranslucent);

        setListVisible(true);
    }

    /**
     * Callback type that receives the clicked view of a section.
     */
    public interface SectionClickListener{

        void onSectionClick(View v);
    }
}
