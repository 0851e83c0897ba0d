/*
 * Resolves a navigation screen to the search page that shows it.
 */
package search.ui;

import analytics.Nav;

public interface SearchFragmentProvider2 {
  SearchView resolve(Nav nav);
}
