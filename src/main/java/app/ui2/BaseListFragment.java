/*
 * Provides a list fragment base whose layout holds a list and an empty view. onViewCreated keeps
 * both views and colors the list from the theme, and toggleEmptyView shows one of them and hides
 * the other. getListView and setListAdapter look the list up in the current root view each time,
 * so they work only while that view exists.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.content.Theme;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIdsOne;
import app.util.ViewUtil;

/**
 * Base fragment with an empty view
 */
public abstract class BaseListFragment extends BaseFragment {

    /**
     * Empty view, if any
     */
    private View emptyView;
    /**
     * ListView
     */
    private View listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // configure list view for the navigation
        if (this.getListView() != null) {
            ViewUtil.configureListView(getActivity(), getListView(), true);
        }
    }

    /**
     * Toggle the empty view
     *
     * @param hasContent
     */
    public void toggleEmptyView(final boolean hasContent) {
        // Does nothing until onViewCreated has found both views.
        if (emptyView == null || listView == null) return;

        // Without content the list is hidden and the empty view shown; with content the reverse.
        if (!hasContent) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (this.getListView() != null) {
            setListAdapter(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The empty view is optional, while the list must be present because its background is set
        // right away.
        this.emptyView = view.findViewById(ResourceIds2.resId2131296578);
        this.listView = view.findViewById(android.R.id.list);

        // set the list view background color
        listView.setBackgroundColor(Theme.getColor(getContext(), ResourceIdsOne.backgroundColor()));
    }

    /**
     * Looks the list up in the current root view on every call, so it fails once getView returns
     * null.
     */
    public ListView getListView() {
        return (ListView) getView().findViewById(android.R.id.list);
    }

    protected void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds.resIdG, container, false);
        return view;
    }
}
