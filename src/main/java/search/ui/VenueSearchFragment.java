/*
 * Search page for venues, backed by loader 300. Queries are built with the navigation subtype, and
 * finished cursors go to a venue adapter with its index turned off. Each finished load is reported
 * to analytics as "venue". Tapping a row publishes a change for the venue whose id is in the row's
 * tag.
 */
package search.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.adapter2.RowAdapter2;
import app.adapter2.VenueCursorAdapter;
import app.config2.AccessibilityStrings;
import app.content.SearchQueries;
import app.content.Theme;
import app.content.Venue;
import app.util.NavigationArgs;
import app.util.SqlCursorLoader;

import analytics.Nav;

import androidx.loader.content.Loader;

public class VenueSearchFragment extends BaseSearchFragment {
  private VenueCursorAdapter adapter = null;

  private static void onVenueClicked(View view) {
    // The tag holds the venue id as a Long; a row without a tag is ignored.
    Long id = (Long) view.getTag();
    if (id != null) {
      new Venue(id).publishChange();
    }
  }

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor on reset keeps the adapter from reading data the loader no longer
    // provides.
    if (adapter != null && loader.getId() == 300) {
      adapter.changeCursor(null);
    }
  }

  @Override
  protected SqlCursorLoader createSearchLoader(int code, String query) {
    // An empty query gets a loader built from the context alone instead of a venue search.
    if (TextUtils.isEmpty(query)) {
      return SqlCursorLoader.create(requireContext());
    }

    if (code == 300) {
      // The subtype comes from the navigation arguments that FragmentFactory saves in the bundle.
      Nav nav = NavigationArgs.fromBundle(getArguments());
      return SearchQueries.buildVenueQuery(
          getActivity(), "", "", query, true, nav.getSubType());
    }

    // Any other loader id gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // When the fragment is not added or the cursor is null, nothing happens, not even analytics.
    if (!isAdded() || data == null) return;

    if (loader.getId() == 300) {
      adapter.setExpanded(false);
      adapter.changeCursor(data);
    }

    // Reported for every loader that finishes, not only loader 300.
    reportSearchResults("venue", data.getCount());
  }

  @Override
  protected void runSearch(Bundle search) {
    LoaderManager.getInstance(this)
        .restartLoader(300, search, this);
  }

  @Override
  protected RowAdapter2 createAdapter() {
    // Unlike the other pages, this adapter is given the fragment itself rather than the activity.
    adapter = new VenueCursorAdapter(
        this,
        view -> onVenueClicked(view));
    adapter.setIndexEnabled(false);
    return adapter;
  }

  @Override
  public Drawable getEmptyDrawable() {
    return Theme.getDrawableByName("search_empty_venue_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return AccessibilityStrings.searchEmptyVenueSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return AccessibilityStrings.searchEmptyVenueTitle();
  }
}
