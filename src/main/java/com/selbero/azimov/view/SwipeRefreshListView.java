/*
 * Wraps an inflated layout holding a ListView, a container for empty-state views and a progress
 * bar inside a SwipeRefreshLayout, so that pull-to-refresh starts only when the list is at its
 * top. The constructor inflates and binds these children, then sets four refresh colors. Setting
 * an adapter hides the progress bar, and the remaining public methods forward to the inner list.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;

/**
 * A list view wrapped in a swipe reffresh layout
 *
 */
public class SwipeRefreshListView extends SwipeRefreshLayout {

    /**
     * When true the list always reports that it can scroll up, which blocks swipe to refresh
     */
    private boolean disabled = false;
    /**
     * These three are assigned in bindViews while the constructor runs, and the public methods use
     * them without null checks.
     */
    private ListView listView;
    private FrameLayout emptyContainer;
    private ProgressBar progressBar;

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Grab all views
     */
    private void bindViews() {
        // The layout is inflated without a parent and then attached with addView, so it becomes
        // this refresh layout's content child.
        RelativeLayout parentContainer = (RelativeLayout) View.inflate(getContext(),
                ResourceIds.swipeRefreshListView, null);
        listView = (ListView) parentContainer.findViewById(ResourceIds2.listView);
        emptyContainer = (FrameLayout) parentContainer.findViewById(ResourceIds2.emptyContainer);
        progressBar = (ProgressBar) parentContainer.findViewById(ResourceIds2.progressBar);
        // The ListView itself shows or hides emptyContainer according to whether its adapter is
        // empty; views passed to setEmptyView end up in this container.
        getListView().setEmptyView(emptyContainer);
        addView(parentContainer);
    }

    /**
     * Setup views and swipe refresh colors
     */
    private void init() {
        bindViews();
        setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public boolean canChildScrollUp() {
        // Reporting that the list can scroll up stops the refresh gesture from starting, so a
        // disabled view never refreshes.
        if (disabled) return true;
        // With no children the result is false, so an empty list can still be refreshed; with
        // position 0 visible, a first child top of 8 and a top padding of 8 give false (refresh
        // allowed), while a top of 3 gives true.
        return listView.getChildCount() > 0
                && (listView.getFirstVisiblePosition() > 0
                || listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }

    /**
     * Set adapter
     */
    public void setAdapter(ListAdapter adapter) {
        try {
            // The progress bar is hidden before the adapter is set, so it stays hidden even when
            // setAdapter throws the IllegalStateException swallowed below.
            hideProgress();
            listView.setAdapter(adapter);
        } catch (IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Hide progreess bar
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Get adapter
     */
    public Adapter getAdapter() {
        return listView.getAdapter();
    }

    public int getCount() {
        return listView.getCount();
    }

    public int getFirstVisiblePosition() {
        return listView.getFirstVisiblePosition();
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * Set disabled state
     */
    public void setDisabled(boolean b) {
        disabled = b;
    }

    /**
     * Add an empty view
     */
    public void setEmptyView(View view) {
        // The view is added, not swapped, so each call stacks one more child in the container.
        emptyContainer.addView(view);
    }

    /**
     * Set on item click listener
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Move to a position
     */
    public void setSelection(int i) {
        listView.setSelection(i);
    }
}
