/*
 * Loads an attendee list in two chained stages. restartLoader starts loader 1232, whose query
 * comes from AttendeeTags and the row listener. When it finishes, sendSerials joins the first
 * column of its rows and restarts loader 122 with that list under "extra_serials". Loader 122
 * queries attendees by those serials, and only its cursor feeds the adapter. The list header holds
 * a TagView that cannot be clicked.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.TagView;

import analytics.Nav;
import app.adapter.BackHandler;
import app.adapter.ListHost;
import app.adapter.RowItem;
import app.adapter2.AttendeeCursorAdapter;
import app.content.Attendee;
import app.content.AttendeeTags;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.util.AppUtils;
import app.util.SqlCursorLoader;

public class SerialListLoader implements ListHost, LoaderManager.LoaderCallbacks<Cursor> {
	private final Context context;
	private RowItem listener;
	private final AttendeeCursorAdapter adapter;
	private final LoaderManager loaderManager;
	private AttendeeTags serialsLoader;
	private final Nav session;

	public SerialListLoader(final LoaderManager loaderManager, final RowItem listener, final BackHandler host) {
		this.context = host.getContext();
		this.session = host.getNavigation();
		this.adapter = new AttendeeCursorAdapter(host.getActivity());
		this.serialsLoader = new AttendeeTags();
		this.listener = listener;
		this.loaderManager = loaderManager;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Only loader 122 hands its cursor to the adapter, so only its reset clears the adapter's
		// cursor.
		switch(loader.getId()) {
			case 122:
				if (adapter != null) {
					adapter.swapCursor(null);
				}
			break;
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
		switch(id) {
			case 1232:
				return serialsLoader.getAttendeesLoader(listener);
			case 122:
				// Reads the bundle without a null check; sendSerials always supplies one for this
				// id.
				return  Attendee.queryAttendeesBySerials(context,bundle.getString("extra_serials"));
		}
		
		// Any other id falls back to a plain SqlCursorLoader.
		return SqlCursorLoader.create(context);
	}

	/**
	 * Joins the first column of every row with commas, e.g. rows 12, 40 give "12,40"; an empty
	 * cursor gives "". Reads every row from the first, whatever the cursor's current position.
	 */
	protected void sendSerials(final Cursor cursor) {
		final StringBuilder serials = new StringBuilder();
		
		cursor.moveToPosition(-1);
		while(cursor.moveToNext()) {
			if(serials.length()!=0) {
				serials.append(",");
			}
			serials.append(cursor.getString(0));
		}
		
		final Bundle bundle = new Bundle();
		bundle.putString("extra_serials",serials.toString());
		// restartLoader replaces any earlier 122 query, so a new serial list always discards
		// previous results.
		loaderManager.restartLoader(122,bundle,this);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader,final Cursor cursor) {
		switch(loader.getId()) {
			case 122:
				if(adapter!=null) {
					adapter.swapCursor(cursor);
				}
			break;
			case 1232:
				sendSerials(cursor);
			break;
		}

	}

	@Override
	public void fillHeader(ViewGroup header) {
		// Adds 10dp of padding on every side of the header.
		final int padding = AppUtils.dpToPx(10);
		header.setPadding(padding, padding, padding, padding);
		
		final ViewGroup cont = (ViewGroup)LayoutInflater.from(context).inflate(ResourceIds.headerTags, header, true).findViewById(ResourceIds2.tagsContainer);
		final LinearLayout view = new TagView(listener,session,null);
		view.setOnClickListener(null);
		// The tag view is made non-clickable, so taps on the header do nothing.
		view.setClickable(false);
		cont.addView(view);
	}

	@Override
	public View getFooterView() {
		return null;
	}

	@Override
	public void onBottomBarReady(BottomBarView bottomBar) {

	}

	@Override
	public BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void restartLoader() {
		// Starts or reruns the chain at loader 1232. The null bundle is fine because that loader
		// never reads it.
		loaderManager.restartLoader(1232,null,this);
	}
}
