/*
 * Search page for attendees, backed by cursor loader 400. runSearch restarts that loader with the
 * search bundle. createSearchLoader builds the attendee query for the navigation subtype, and
 * onLoadFinished hands the cursor to the adapter and reports the hit count. Tapping a row
 * refreshes the attendee whose id is stored in the row's tag.
 */
package search.ui;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;

import app.adapter2.AttendeeCursorAdapter;
import app.adapter2.RowAdapter2;
import app.config2.AccessibilityStrings;
import app.content.Attendee;
import app.content.Theme;
import app.util.ActionRouter;
import app.util.NavigationArgs;
import app.util.SqlCursorLoader;

import analytics.Nav;

import androidx.loader.content.Loader;

public class AttendeeSearchFragment extends BaseSearchFragment {
  private AttendeeCursorAdapter adapter;

  @Override
  public void onLoaderReset(Loader<Cursor> loader) {
    // Dropping the cursor on reset keeps the adapter from reading data the loader no longer
    // provides.
    if (adapter != null && loader.getId() == 400) {
      adapter.changeCursor(null);
    }
  }

  @Override
  protected SqlCursorLoader createSearchLoader(int code, String query) {
    // An empty query still gets a loader, built from the context alone, instead of the attendee
    // search.
    if (TextUtils.isEmpty(query)) {
      return SqlCursorLoader.create(requireContext());
    }

    if (code == 400) {
      Nav screen = NavigationArgs.fromBundle(getArguments());
      // The subtype comes from the navigation arguments that FragmentFactory stores in the
      // fragment's bundle.
      return Attendee.searchAttendees(
          requireContext(), query, screen.getSubType());
    }

    // Any other loader id gets no loader.
    return null;
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    // When the fragment is not added or the cursor is null, nothing happens, not even analytics.
    if (!isAdded() || data == null) return;

    if (loader.getId() == 400) {
       adapter.setExpanded(false);
       adapter.changeCursor(data);
    }

    // The count is reported for any loader that finishes, not only loader 400.
    reportSearchResults("attendee", data.getCount());
  }

  @Override
  protected void runSearch(Bundle search) {
    LoaderManager.getInstance(this)
        .restartLoader(400, search, this);
  }

  @Override
  protected RowAdapter2 createAdapter() {
    adapter = new AttendeeCursorAdapter(
        getActivity(),
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Rows carry their attendee id as a Long tag; a row without a tag is ignored.
            Long id = (Long) v.getTag();
            if (id != null) {
              ActionRouter.refresh(new Attendee(id));
            }
          }
        });
    return adapter;
  }

  @Override
  public Drawable getEmptyDrawable() {
    return Theme.getDrawableByName("search_empty_attendee_image", true);
  }

  @Override
  public String getEmptyTitle() {
    return AccessibilityStrings.searchEmptyAttendeeSubtitle();
  }

  @Override
  public String getEmptyMessage() {
    return AccessibilityStrings.searchEmptyAttendeeTitle();
  }
}
