/*
 * Shared base for the search result pages. Subclasses supply the adapter and the empty-state image
 * and texts. setUpViews wires these into the list and the empty view and, unless skipInitialQuery
 * is set, runs the query carried by the navigation. setQuery records the query that
 * reportSearchResults later sends to analytics with each result count.
 */
package search.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.view.emptyview.EmptyView;

import app.adapter2.RowAdapter2;
import app.config2.AppConfig;
import app.resources.LayoutIds;
import app.search.analytics.SearchAnalyticsEvent;
import app.session2.ScreenView;
import app.util.AppUtils;

import app.merge.MergeListAdapter;

public abstract class BaseSearchFragment
    extends app.ui2.BaseSearchFragment implements SearchView {
  protected boolean skipInitialQuery = false;
  private boolean active = false;
  /**
   * Starts empty, and setQuery is the only method here that writes it. The initial query run from
   * setUpViews leaves it unchanged, so those results are reported with an empty query.
   */
  protected String query = "";

  protected void reportSearchResults(String type, int hits) {
    ScreenView sc = ProductCore.getInstance().getComponent(ScreenView.class);
    // asEvent returns the event unchanged, so the tracker receives the SearchAnalyticsEvent
    // itself.
    sc.getEventTracker()
        .trackEvent(new SearchAnalyticsEvent(query, type, hits), event -> asEvent(event));
  }

  @Override
  public void setQuery(String query) {
    this.query = query;
    onSearchQueryChanged(new SearchQuery(query));
  }

  @Override
  protected void setUpViews() {
    View view = getView();
    // Nothing is set up before the fragment has a view.
    if (view == null) {
      return;
    }

    EmptyView emptyView = (EmptyView) view.findViewById(android.R.id.empty);
    EmptyView.Builder.from(emptyView)
        .setMessage(getEmptyMessage())
        .setTitle(getEmptyTitle())
        .setImage(getEmptyDrawable())
        .apply();
    emptyView.setState(0);

    // Subclasses keep their own reference to the adapter they create here, and their loader
    // callbacks use that reference.
    RowAdapter2 adapter = createAdapter();

    ListView listView = getListView();
    listView.setAdapter(adapter);
    listView.setFastScrollEnabled(false);
    // With skipInitialQuery set, the navigation's query is not run. Otherwise it runs only when it
    // is non-empty.
    if (!skipInitialQuery) {
      String searchQuery = getNavigation().getSearchQuery();
      if (AppUtils.isNotEmpty(searchQuery)) {
        onSearchQueryChanged(new SearchQuery(searchQuery));
      }
    }
  }

  private static SearchAnalyticsEvent asEvent(SearchAnalyticsEvent event) {
    return event;
  }

  @Override
  protected int getMinQueryLength() {
    return AppConfig.getSearchMinimumCharacterLength();
  }

  @Override
  protected void bindAdapter(MergeListAdapter adapter) {
    // do nothing
  }

  protected abstract RowAdapter2 createAdapter();

  public abstract Drawable getEmptyDrawable();

  public abstract String getEmptyTitle();

  public abstract String getEmptyMessage();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container.
    return inflater.inflate(LayoutIds.searchFragment, container, false);
  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  /** The page the search screen shows is the active one (set through setActive). */
  public boolean isActive() {
    return active;
  }

  @Override
  public void setSkipInitialQuery(boolean skipInitialQuery) {
    this.skipInitialQuery = skipInitialQuery;
  }
}
