/*
 * Static helpers over the FeedbackAnswers table, each scoped to the pid from SqlColumns. They look
 * up an item's overall state row, list unsent answers, and replace or delete one answer keyed by
 * item, type, set and question. saveAnswer deletes the matching row before it inserts, so each key
 * holds one row.
 */
package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import org.json.JSONArray;

/**
 * Feedback answers in the FeedbackAnswers table of the encrypted user database, for the current
 * event code. The row with question -1 holds an item's overall state (submitted, skipped, liked).
 */
public abstract class AnswerBase
{
	/**
	 * Matches all five key columns, so clearAnswer removes exactly the row saveAnswer writes for
	 * the same key.
	 */
	private static final String WHERE = "pid = ? AND event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?";

	/** Posted on the bus to drop cached answers (all of them when clearAll). */
	public static class ClearEvent
	{
		public boolean clearAll;
	}

	/** Posted on the bus when a questionnaire was submitted. */
	public static class SubmitEvent
	{
	}

	/** The key of one stored answer. */
	public static class Answer
	{
		public final String objectId;
		public final String type;
		public final long setId;
		public final long questionId;

		public Answer(String objectId, String type, long setId, long questionId)
		{
			this.objectId = objectId;
			this.type = type;
			this.setId = setId;
			this.questionId = questionId;
		}
	}

	/** The stored overall state (question -1) of the item, null when there is none. */
	public static String findAnswer(String objectId, String type)
	{
		// set_id is not filtered, so any set's question -1 row matches, and the cursor's first row
		// is used. try-with-resources closes the cursor.
		try (Cursor c = BaseDbModel.database().query("FeedbackAnswers", new String[]{"ANSWER"},
				"pid = ? AND event_Serial = ? AND type = ? AND question_serial = -1",
				new String[]{SqlColumns.pid(), objectId, type}, null, null, null))
		{
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	public static String getAnswerState(String objectId, String type)
	{
		return findAnswer(objectId, type);
	}

	public static boolean hasLocalAnswer(long objectId, String type)
	{
		// The numeric id is turned into text so it binds the same way as the string ids the other
		// methods pass.
		return findAnswer(String.valueOf(objectId), type) != null;
	}

	/** Answers not yet sent. */
	public static Cursor getPendingAnswersCursor()
	{
		// The caller owns the returned cursor and must close it.
		return BaseDbModel.database().query("FeedbackAnswers",
				new String[]{"event_Serial", "type", "question_serial", "set_id", "timestamp", "ANSWER"},
				"pid = ? AND synchronised = 0", new String[]{SqlColumns.pid()}, null, null, null);
	}

	public static void clearAnswer(Answer answer)
	{
		BaseDbModel.database().delete("FeedbackAnswers", WHERE, new String[]{SqlColumns.pid(), answer.objectId,
				answer.type, String.valueOf(answer.setId), String.valueOf(answer.questionId)});
	}

	/** Stores an answer (replacing the stored one); synced marks it as sent. */
	public static void saveAnswer(String objectId, String type, long questionId, long setId, JSONArray values,
	                              String timestamp, boolean synced)
	{
		clearAnswer(new Answer(objectId, type, setId, questionId));
		ContentValues row = new ContentValues();
		row.put("pid", SqlColumns.pid());
		row.put("event_Serial", objectId);
		row.put("type", type);
		row.put("set_id", setId);
		row.put("question_serial", questionId);
		// values is stored as its JSON text, for example ["a","b"].
		row.put("ANSWER", values.toString());
		// A null or empty timestamp is left out of the row.
		if (!TextUtils.isEmpty(timestamp))
		{
			row.put("timestamp", timestamp);
		}
		row.put("synchronised", synced ? 1 : 0);
		BaseDbModel.database().insert("FeedbackAnswers", null, row);
	}
}
