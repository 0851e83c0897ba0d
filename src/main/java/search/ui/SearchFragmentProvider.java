/*
 * Chooses a search page from the search type of a "/search_results" screen. Other paths, unknown
 * types and attendee searches that are not yet available yield null.
 */
package search.ui;

import analytics.Nav;

import app.sync.AttendeeSyncManager;

/**
 * Maps a search results screen to the search fragment for its search type.
 */
public class SearchFragmentProvider implements SearchFragmentProvider2 {
  @Override
  public SearchView resolve(Nav view) {
    if ("/search_results".equals(view.getPath())) {
      final String searchType = view.getSearchType();
      // Switching on a null search type throws a NullPointerException.
      switch (searchType) {
        case "a":
          AttendeeSyncManager syncManager = AttendeeSyncManager.getInstance();
          // Attendee search needs a full sync and a visible attendee list; otherwise break leads
          // to the null return.
          if (syncManager.isFullySynced() && syncManager.isAttendeeListVisible()) {
            return new AttendeeSearchFragment();
          }
          break;

        case "e":
          return new SessionSearchFragment();
        case "v":
          return new VenueSearchFragment();
        case "et":
          return new EntityTypeSearchFragment();
      }
    }

    return null;
  }
}
