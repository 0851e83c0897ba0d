/*
 * Keeps an attendee's tag list in memory with selection flags, loaded by storage key at
 * construction. addTag and removeTag change selection and notify every listener. searchTags builds
 * a ranked SQL lookup of known tags. saveTags stores the full list locally, pushes the selected
 * values as the profile's tags, and marks them synced once the push reports success.
 */
package app.ui;

import android.content.Context;

import app.adapter.RowItem;
import app.adapter.TagListener;
import app.adapter.TagsController;
import app.attendee2.DatabaseAccessKt;
import app.config2.AppConfig;
import app.content.AttendeeTags;
import app.content.SyncTagStore;
import androidx.loader.content.CursorLoader;
import app.sync.AttendeeSyncManager;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagsControllerImpl implements TagsController {
  /**
   * Insertion-ordered; deselected tags stay in the set, so a later addTag can select them again.
   */
  private Set<RowItem> tags = new LinkedHashSet<>();
  private List<TagListener> listeners = new ArrayList<>();
  private String storageKey;

  public TagsControllerImpl(String storageKey) {
    this.storageKey = storageKey;
    loadTags();
  }

  private void loadTags() {
    AttendeeTags tags = new AttendeeTags();
    Collection<RowItem> entries = tags.getAttendees(storageKey);
    this.tags.addAll(entries);
  }

  /**
   * Marks the comma-joined tag string as synced only on a true result; false or null leaves it
   * unsynced.
   */
  private static void sendTags(String tags, Boolean result) {
    if (result != null && result.booleanValue()) {
      new SyncTagStore().markSynced(tags);
    }
  }

  private void notifyListeners() {
    for (TagListener listener : listeners) {
      listener.onTagsChanged(tags);
    }
  }

  @Override
  public void addTag(RowItem item) {
    // If the set already holds an equal item, every tag with the same value is reselected instead;
    // a new item keeps the selection it came with. Listeners are notified either way.
    boolean added = tags.add(item);
    if (!added) {
      for (RowItem tag : tags) {
        if (tag.getValue().equals(item.getValue())) {
          tag.setSelected(true);
        }
      }
    }
    notifyListeners();
  }

  @Override
  public Collection<RowItem> getEnabledTags() {
    Collection<RowItem> enabled = new ArrayList<>();
    for (RowItem tag : tags) {
      if (tag.isSelected()) {
        enabled.add(tag);
      }
    }
    return enabled;
  }

  @Override
  public CursorLoader searchTags(String query) {
    Context context = Controller.getAppContext();
    SQLiteDatabase db = DatabaseAccessKt.getDatabase();
    // Without an open database, an empty loader is returned.
    if (db == null) {
      return SqlCursorLoader.create(context);
    }

    SqlQuery selection = new SqlQuery();
    String pattern;

    // Each LIKE(pattern, tag) yields 1 or 0, so bonus sums the weights for where the query sits in
    // the tag. For the query java, the tag java scores 300+75+50+25=450 and the tag java script
    // scores 140+75+25=240. Ties sort by tag, then by serial.
    pattern = "SELECT serial as _id, " +
        "LIKE(?, tag) * 300 + " +
        "LIKE(?, tag) * 140 + " +
        "LIKE(?, tag) * 120 + " +
        "LIKE(?, tag) * 80 + " +
        "LIKE(?, tag) * 75 + " +
        "LIKE(?, tag) * 50 + " +
        "LIKE(?, tag) * 25 + 0 AS bonus" +
        " FROM tag WHERE " +
        "((tag LIKE ?)) " +
        "ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?";
    selection.appendSql(pattern);

    // Arguments follow the placeholders in order: seven scoring patterns, the WHERE pattern, then
    // the row limit.
    selection.addArg(query);
    selection.addArg(query + " %");
    selection.addArg("% " + query + " %");
    selection.addArg("% " + query);
    selection.addArg(query + "%");
    selection.addArg("%" + query);
    selection.addArg("%" + query + "%");

    selection.addArg("%" + query + "%");
    selection.addArg(AppConfig.getAddTagsSearchLimit());
    return new SqlCursorLoader(context, selection, db);
  }

  @Override
  public void removeTag(RowItem item) {
    // Deselects rather than removes, so the tag is still saved and can be selected again.
    for (RowItem tag : tags) {
      if (tag.getValue().equals(item.getValue())) {
        tag.setSelected(false);
      }
    }
    notifyListeners();
  }

  @Override
  public void saveTags() {
    // Every tag, selected or not, goes to local sync storage. Selected values such as a and b
    // become the JSON array [a,b] and the string a,b used to mark the sync. A JSONException is
    // only logged, and then nothing is pushed.
    AttendeeTags tags = new AttendeeTags();
    tags.addSyncTags(this.tags);

    StringBuilder sb = new StringBuilder();
    JSONArray array = new JSONArray();
    for (RowItem item: getEnabledTags()) {
      if (sb.length() > 0) {
        sb.append(",");
      }
      array.put(item.getValue());
      sb.append(item.getValue());
    }
    String serialOfTags = sb.toString();

    JSONObject profile = new JSONObject();
    try {
      profile.put("tags", array);
      AttendeeSyncManager.getInstance().pushProfileUpdate(profile, result ->
          sendTags(serialOfTags, result));
    } catch (JSONException e) {
      Logger.debug("TagsControllerImpl", e.getMessage());
    }

  }

  @Override
  public void removeListener(TagListener listener) {
    listeners.remove(listener);
  }

  @Override
  public boolean hasEnabledTags() {
    return !getEnabledTags().isEmpty();
  }

  @Override
  public void addListener(TagListener listener) {
    listeners.add(listener);
  }
}
