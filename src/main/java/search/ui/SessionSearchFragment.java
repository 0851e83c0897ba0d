/*
 * Search page for sessions, backed by loader 100. Loader callbacks feed an event adapter created
 * through ProductCore's schedule-cell factory, with compact dates and no index. The page also
 * listens on the Otto bus for registration status posts and redraws its rows when one arrives.
 * Tapping a row publishes a change for the event whose id the adapter stored on the view.
 */
package search.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import androidx.loader.app.LoaderManager;

import com.pritelor.core.model.ProductCore;

import com.squareup.otto.Subscribe;

import app.adapter2.EventAdapter2;
import app.adapter2.RowAdapter2;
import app.config2.AccessibilityStrings;
import app.content.Event;
import app.content.SearchQueries;
import app.content.Theme;
import app.sync.StatusHolder;
import app.util.NavigationArgs;
import app.util.SqlCursorLoader;

import analytics.Nav;

import androidx.loader.content.Loader;

public class SessionSearchFragment extends BaseSearchFragment {
  private EventAdapter2 adapter = null;

  private static void onSessionClicked(View view) {
    // The id is read with EventAdapter2's own tag helper rather than by casting the tag.
    long id = EventAdapter2.getItemIdFromTag(view);
    new Event(id).publishChange();
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor on reset keeps the adapter from reading data the loader no longer
    // provides.
    if (adapter != null && loader.getId() == 100) {
      adapter.changeCursor(null);
    }
  }

  @Override
  protected SqlCursorLoader createSearchLoader(int code, String query) {
    // An empty query gets a loader built from the context alone instead of an event search.
    if (TextUtils.isEmpty(query)) {
      return SqlCursorLoader.create(requireContext());
    }

    if (code == 100) {
      // The subtype comes from the navigation arguments that FragmentFactory saves in the bundle.
      Nav screen = NavigationArgs.fromBundle(getArguments());
      return SearchQueries.searchEvents(
          getActivity(), query, -1, null, screen.getSubType());
    }

    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // When the fragment is not added or the cursor is null, nothing happens, not even analytics.
    if (!isAdded() || data == null) return;

    if (loader.getId() == 100) {
      adapter.setExpanded(false);
      adapter.changeCursor(data);
    }

    // Reported for every loader that finishes, under the type name "session".
    reportSearchResults("session", data.getCount());
  }

  @Override
  protected RowAdapter2 createAdapter() {
    adapter = ProductCore.getInstance().createScheduleCell(
        getActivity(),
        null,
        view -> onSessionClicked(view));
    adapter.setUseCompactDates(true);
    adapter.setIndexEnabled(false);
    return adapter;
  }

  @Subscribe
  public void onRegistrationStateChanged(StatusHolder status) {
    // The adapter stays null until createAdapter runs, so status posts that arrive earlier are
    // ignored.
    BaseAdapter listAdapter = adapter;
    if (listAdapter != null) {
      listAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected boolean usesEventBus() {
    // Returns true. The @Subscribe method receives posts only while this fragment is registered on
    // the Otto bus.
    return true;
  }

  @Override
  protected void runSearch(Bundle search) {
    LoaderManager.getInstance(this)
        .restartLoader(100, search, this);
  }

  @Override
  public Drawable getEmptyDrawable() {
    return Theme.getDrawableByName("search_empty_event_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return AccessibilityStrings.searchEmptyEventSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return AccessibilityStrings.searchEmptyEventTitle();
  }
}
