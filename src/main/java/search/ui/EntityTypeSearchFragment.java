/*
 * Search page for event types, backed by loader 200. Before querying, it decides which index
 * display types to hide: a configured list when there is no attendee sync token, replaced by a
 * single type when the degree filter's exclusion is on. Results fill an adapter with grouping,
 * expansion and the index turned off. Tapping a row publishes a change for that event type.
 */
package search.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import filter.DegreeFilter;

import app.adapter2.IndexWithSubtitlesAdapter;
import app.adapter2.RowAdapter2;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.EventType;
import app.content.SearchQueries;
import app.content.Theme;
import app.sync.AttendeeSyncManager;
import app.util.NavigationArgs;
import app.util.SqlCursorLoader;

import analytics.Nav;

import androidx.loader.content.Loader;

public class EntityTypeSearchFragment extends BaseSearchFragment {
  private IndexWithSubtitlesAdapter adapter = null;

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor on reset keeps the adapter from reading data the loader no longer
    // provides.
    if (adapter != null && loader.getId() == 200) {
      adapter.changeCursor(null);
    }
  }

  @Override
  protected SqlCursorLoader createSearchLoader(int code, String query) {
    // An empty query gets a loader built from the context alone instead of an event-type search.
    if (TextUtils.isEmpty(query)) {
      return SqlCursorLoader.create(requireContext());
    }

    if (code == 200) {
      String[] excludeTypes = null;
      if (!AttendeeSyncManager.getInstance().hasSyncToken()) {
        excludeTypes = AppConfig.getExcludedIndexDisplayTypesNonLoggedIn();
      }

      DegreeFilter access = new DegreeFilter();
      // The degree filter replaces the configured list rather than adding to it. A logged-out user
      // with the filter on excludes only the filter's type, while a logged-in user with the filter
      // off passes null.
      if (access.isExclusionEnabled()) {
        excludeTypes = new String[] {access.getExcludedType()};
      }

      // The subtype comes from the navigation arguments that FragmentFactory saves in the bundle.
      Nav screen = NavigationArgs.fromBundle(getArguments());
      return SearchQueries.searchEventTypes(
          getActivity(), query, -1, null, excludeTypes, screen.getSubType());
    }

    // Any other loader id gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // When the fragment is not added or the cursor is null, nothing happens, not even analytics.
    if (!isAdded() || data == null) return;

    if (loader.getId() == 200) {
      // Grouping and expansion are switched off before the new cursor is bound, so the results
      // show as one flat list.
      adapter.setGroupByHeader(false);
      adapter.setExpanded(false);
      adapter.changeCursor(data);
    }

    // Reported for every loader that finishes, under the type name "entity".
    reportSearchResults("entity", data.getCount());
  }

  @Override
  protected RowAdapter2 createAdapter() {
    adapter = new IndexWithSubtitlesAdapter(
        getActivity(),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // The row tag holds the event type id as a Long; rows without a tag are ignored.
            Long id = (Long) v.getTag();
            if (id != null) {
              new EventType(id).publishChange();
            }
          }
        });
    // The index is turned off for search results.
    adapter.setIndexEnabled(false);
    return adapter;
  }

  @Override
  protected void runSearch(Bundle search) {
    LoaderManager.getInstance(this)
        .restartLoader(200, search, this);
  }

  @Override
  public Drawable getEmptyDrawable() {
    return Theme.getDrawableByName("search_empty_event_type_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return AccessibilityStrings.searchEmptyEventTypeSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return AccessibilityStrings.searchEmptyEventTypeTitle();
  }

}
