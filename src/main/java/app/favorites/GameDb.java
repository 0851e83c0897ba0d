/*
 * Appends game actions as rows of GameUserAction and reads back the pending ones for the current
 * event code. Callers take the _id values from queryPendingActions and hand them to
 * markActionsSynced once the actions are sent.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.util.DateUtil;

/**
 * The game's tracked actions in the GameUserAction table of the encrypted user database, for the
 * current event code, until they are synced.
 */
public class GameDb
{
	/** Unsynced actions: _id, action_type, ref (the data as JSON), timestamp. */
	public static Cursor queryPendingActions()
	{
		return BaseDbModel.database().query("GameUserAction", new String[]{"_id", "action_type", "ref", "timestamp"},
				"pid = ? AND synchronised = 0", new String[]{SqlColumns.pid()}, null, null, "_id");
	}

	public static void saveAction(String key, Map<String, Object> data)
	{
		ContentValues values = new ContentValues();
		values.put("pid", SqlColumns.pid());
		values.put("action_type", key);
		// A null map stores a null ref; otherwise the map becomes a JSON object string.
		values.put("ref", data == null ? null : new JSONObject(data).toString());
		values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
		BaseDbModel.database().insert("GameUserAction", null, values);
	}

	public static void markActionsSynced(List<Integer> ids)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		// Rows are matched by _id alone, without the pid filter used when reading; an empty list
		// gives IN () and updates nothing.
		BaseDbModel.database().update("GameUserAction", values, "_id IN (" + TextUtils.join(",", ids) + ")", null);
	}
}
