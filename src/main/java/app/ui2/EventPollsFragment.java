/*
 * Lists the events that have polls for one status, which is taken from navigation. Once the
 * activity is created, saved serials are restored and a fetch by status starts. Its callback turns
 * the returned keys into event serials and restarts loader 0 on the main thread, and
 * onCreateLoader then queries those events ordered by start time. Serials are kept in the saved
 * instance state, and tapping an event opens its live polls tab.
 */
package app.ui2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.content.DataObject;
import app.content.DetailsDisplayQuery;
import app.content.DetailsTab;
import app.content.Event;
import app.content.EventQueryBuilder;
import app.adapter.Callback;
import app.sync.SessionSync;
import analytics.Nav;
import app.util.ActionRouter;
import app.util.AppUtils;
import app.util.ArrayUtils;
import app.util.SqlCursorLoader;

import java.util.ArrayList;

public class EventPollsFragment extends SessionListFragment {
	
	private ArrayList<Long> eventSerials = new ArrayList<>();

	/**
	 * The "status" parameter comes first. Failing that, a last path segment such as
	 * "status=closed" gives "closed" (the text after the 7 characters of "status="), and anything
	 * else gives "open".
	 */
	private String getStatusFilter() {
		Nav nav = getNavigation();
		String status = nav.getParam("status");
		if (TextUtils.isEmpty(status)) {
			// check for fragment route
			if (nav.toAndroidUri().getLastPathSegment().startsWith("status=")) {
				status = nav.toAndroidUri().getLastPathSegment().substring(7);
			}
			// default to open
			if (TextUtils.isEmpty(status)) {
				status = "open";
			}
		}
		return status;
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// With no serials yet, this returns a loader built from the context alone instead of an
		// event query over an empty id list.
		if (eventSerials.isEmpty()) {
			return SqlCursorLoader.create(getContext());
		}
		
		EventQueryBuilder cursor = new EventQueryBuilder()
		.setEventIds(eventSerials)
		.setOrderBy("event.time_start")
		.setChildLinks(true);
		
		return cursor.toLoader();
	}
	
	
	/* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey("ARG_SERIALS_EVENTS_WITH_POLL")) {
			long[] ids = savedInstanceState.getLongArray("ARG_SERIALS_EVENTS_WITH_POLL");
			this.eventSerials = ArrayUtils.toLongList(ids);
		}
		loadEventSerials();
	}


	/* (non-Javadoc)
	 * @see app.ui2.SessionListFragment#onItemClick(long)
	 */
	@Override
	protected void onItemClick(long id) {
		Event event = new Event(id);
		Nav nav = new Nav(event);
		// The tab id is looked up for the live polls detail style, so the event opens directly on
		// its polls.
		nav.setTab(Long.toString(DetailsTab.findTabIdForStyle(event, DetailsDisplayQuery.DetailStyleType.SESSION_LIVE_POLLS)));
		ActionRouter.routeDefault(nav);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putLongArray("ARG_SERIALS_EVENTS_WITH_POLL",  ArrayUtils.toLongArray(eventSerials));
		super.onSaveInstanceState(outState);
	}

	/* (non-Javadoc)
	 * @see app.ui2.SessionListFragment#getSortDescending()
	 */
	@Override
	protected Boolean getSortDescending() {
		// Boolean.FALSE asks for the sessions not to be sorted in descending order.
		return Boolean.FALSE;
	}

	/* (non-Javadoc)
	 * @see app.ui2.SessionListFragment#updateTitleText()
	 */
	@Override
	protected void updateTitleText() {
	}
	
	private void loadEventSerials() {
		SessionSync.getInstance().fetchSessionsWithPolls(getStatusFilter(), new Callback<ArrayList<String>>() {

			@Override
			public void onResult(Boolean success, ArrayList<String> keys) {
				// The list is cleared before it is filled, so a failed or null result leaves no
				// serials. Keys that don't resolve to an Event are skipped.
				eventSerials.clear();
				if (success != null && success && keys != null) {
					for (String key : keys) {
						DataObject obj = SessionSync.sessionFromKey(key);
						if (obj instanceof Event) {
							eventSerials.add(obj.getSerial());
						}
					}
				}
				// must call from main thread
				AppUtils.runOnMainThread(() -> restartLoader());
			}

			private void restartLoader() {
				// The loader is created again on the main thread once the serials are filled (setUpViews
				// created it while they were empty; initLoader would hand that one back).
				LoaderManager.getInstance(EventPollsFragment.this).restartLoader(0, null, EventPollsFragment.this);
			}
		});
	}
}
