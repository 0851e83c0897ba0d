/*
 * Detail rows built as FeedbackViewGroup instances linked to a ViewRegistry. Each new row is wired
 * the way newRowView wires inflated rows, has margins applied to its content view, and is
 * registered with the presenter. The parent adapter handles the cursor, layout and row
 * configuration.
 */
package app.adapter2;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.ui.ViewRegistry;

import com.selbero.azimov.view.FeedbackViewGroup;

import org.json.JSONObject;

public class WidgetCursorAdapter extends DetailRowAdapter
{
	private ViewRegistry presenter;

	public WidgetCursorAdapter(FragmentActivity fragmentHost, Cursor c, String layoutName, DetailsDisplayQuery.StyleMarker styleMarker, boolean useItemClick, String sortType, JSONObject rowConfig, DataObject parent, ViewRegistry presenter)
	{
		super(fragmentHost, c, layoutName, styleMarker, useItemClick, sortType, rowConfig, parent);

		this.presenter = presenter;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{ 
		// rowConfig is passed to the group together with the presenter that registers it below.
		FeedbackViewGroup feedbackViewGroup = new FeedbackViewGroup(fragmentHost, presenter, rowConfig);
		attachFeedbackView(feedbackViewGroup);
		applyMargin((ViewGroup)getContentView(feedbackViewGroup));
		// Registration comes last, so the presenter receives a fully configured row.
		presenter.register(feedbackViewGroup);
		return feedbackViewGroup;
	}

	/** Sets a row view up as newRowView does for inflated rows: its click listener and view cache. */
	private void attachFeedbackView(View row)
	{
		setRowClickListener(row, clickListener);
		createViewCache(row);
	}
}
