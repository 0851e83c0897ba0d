/*
 * A details item that never loads or shows anything: it reports no loader, stays NOT_ATTACHED,
 * creates no view, ignores any listener and returns empty text, a null config and id -1.
 */
package app.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.adapter.DetailsItem;
import app.listeners.DetailsItemListener;

import org.json.JSONObject;

/**
 * Section that consumes no screen space.
 */
public class EmptySection implements DetailsItem {
    @Override
    public boolean hasLoader() {
        return false;
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
    }

    @Override
    public State getState() {
        // Always NOT_ATTACHED, since no method here changes any state.
        return State.NOT_ATTACHED;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public long getId() {
        // A fixed id for this placeholder; SectionHeader in this package uses -2.
        return -1L;
    }

    @Override
    public void setListener(DetailsItemListener listener) {

    }

    @Override
    public View createView(ViewGroup parent) {
        // No view is built, so the result is null rather than an empty view.
        return null;
    }

    @Override
    public boolean isExpanded() {
        return false;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onPause() {
    }

	@Override
	public boolean isCollapsible() {
		return false;
	}

	@Override
	public void onDataChanged() {
		// no-op
	}

	@Override
	public JSONObject getConfig() {
		return null;
	}

    @Override
    public String getSubtitle() {
        return "";
    }
}
