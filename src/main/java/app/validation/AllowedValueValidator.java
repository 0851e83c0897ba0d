/*
 * Decides whether the user's permissions satisfy an access restriction text, which is read as a
 * JSON object, a JSON array or a comma list. An empty restriction, an empty object or an empty
 * array allows access.
 */
package app.validation;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import analytics.EventAccessEntry;

import app.sync.SyncPrefs;

import app.util.Logger;

import app.components.AccessValidator;

public class AllowedValueValidator extends AccessValidator {
  /**
   * This is a copy of the user's permissions, taken when the validator is built.
   */
  private final Set<String> allowed = new HashSet<>(SyncPrefs.getUserPermissions());

  private boolean matchesArray(JSONArray parsed) throws JSONException {
    int length = parsed.length();

    if (length == 0) {
      return true;
    }

    for (int i = 0; i < length; i++) {
      String value = parsed.getString(i);

      if (allowed.contains(value))
        return true;
    }

    return false;
  }

  private boolean matchesObject(JSONObject parsed) {
    if (parsed.length() == 0) {
      return true;
    }

    Iterator<String> keys = parsed.keys();

    while (keys.hasNext()) {
      String key = keys.next();

      // Only keys set to 1 count. optInt gives 0 for missing or non-numeric values, so {"staff":0}
      // never matches.
      if (parsed.optInt(key) != 1)
        continue;

      if (allowed.contains(key))
        return true;
    }

    return false;
  }

  @Override
  public boolean isAllowed(EventAccessEntry restriction) {
    String bindText = restriction.getAccessRestriction();

    if (TextUtils.isEmpty(bindText)) {
      return true;
    }

    try {
      // Plain text such as "staff,vip" parses to neither an object nor an array, so it falls
      // through to the comma list below.
      Object parsed = new JSONTokener(bindText).nextValue();

      if (parsed instanceof JSONObject) {
        return matchesObject((JSONObject) parsed);
      } else if (parsed instanceof JSONArray) {
        return matchesArray((JSONArray) parsed);
      }
    } catch (JSONException e) {
      Logger.debug("SimpleValidator", e.toString());
    }

    String[] values = bindText.split(",");

    // Matching ignores case and the spaces around each item, so the permission "Staff" accepts
    // "vip, staff".
    for (String value : values) for (String allow : this.allowed)
      if (allow.equalsIgnoreCase(value.trim()))
        return true;

    return this.allowed.contains(bindText);
  }
}
