package search.ui;

import app.adapter.BackHandler;
import searchtabs.SearchTab;

/**
 * Search screen contract. setSkipInitialQuery only takes effect if it is called before the views
 * are set up.
 */
public interface SearchView extends BackHandler, SearchTab {
  void setSkipInitialQuery(boolean skipInitialQuery);
  void setQuery(String query);

  /** BackHandler gives isBusy() a default and SearchTab declares it: a search page takes BackHandler's. */
  @Override
  default boolean isBusy() {
    return BackHandler.super.isBusy();
  }
}
