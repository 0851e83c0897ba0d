/*
 * Loads the social message list for display. load asks the message sync manager to fetch, and its
 * callback schedules refresh on the main thread. refresh rereads the cache on the disk executor
 * only when the cache version has changed, then hands the items back to the main thread and
 * notifies the load callback.
 */
package app.ui;

import loading.LoadCallback;

import java.util.ArrayList;
import java.util.List;

import app.sync.MessageSyncManager;
import app.sync.MessageSyncManager.MessagesCallback;
import app.sync.AppExecutors;

import app.cache.CacheManager;

import app.util.AppUtils;

import app.content.SocialMessage;

public class ItemListLoader {
  // items to iterate
  List<SocialMessage> items = new ArrayList<>();
  // tracking version for updates
  private int version = -1;
  /**
   * load and loadQuery pass this query, the same one that setQuery gave the cache.
   */
  private String query = null;
  private final LoadCallback callback;
  private final MessagesCallback listener = this::onLoaded;
  // sync manager
  private final MessageSyncManager loader;
  // builds query source
  private final CacheManager source;

  public ItemListLoader(LoadCallback callback) {
    this.callback = callback;
    this.loader = MessageSyncManager.getInstance();
    this.source = new CacheManager();
  }

  private void setItems(List<SocialMessage> items) {
    this.items = items;

    this.callback.onLoaded();
  }

  private void refreshItems() {
    List<SocialMessage> items = this.source.queryItems();

    AppUtils.runOnMainThread(() -> setItems(items));
  }

  public void setQuery(final String query) {
    this.query = query;

    this.source.setQuery(query);
  }

  public void refresh() {
    // version starts at -1, so the first call queries on any other cache version. With the cache
    // at 3 there is one query, and later calls do nothing until the version moves.
    if (this.source.getVersion() != this.version) {
      this.version = this.source.getVersion();

      AppExecutors.getDisk().execute(this::refreshItems);
    }
  }

  private void onLoaded(List<SocialMessage> messages) {
    AppUtils.runOnMainThread(this::refresh);
  }

  public List<SocialMessage> getItems() {
    return items;
  }

  public boolean hasItems() {
    return !items.isEmpty();
  }

  public void load() {
    this.loader.fetchMessageList(this.listener, this.query, null);
  }

  public void loadQuery(String query) {
    this.loader.fetchMessageList(this.listener, this.query, query);
  }
}
