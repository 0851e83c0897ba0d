package app.favorites;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.Objects;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.DateUtil;
import app.util.Logger;

/**
 * One feedback answer, identified by event code, object id, type, set id and question serial. The
 * answer is stored as a JSON array string.
 */
public class FeedbackAnswer extends AnswerBase
{
	/**
	 * Id for the object to store in the data table
	 */
	private String objectId;
	/**
	 * Type (table) for the object
	 */
	private String objectType;
	/**
	 * Identifies the set of questions the question belongs
	 */
	private int setId;
	/**
	 * Question serial
	 */
	private long questionSerial;
	/**
	 * JSON Answers for the question
	 */
	private JSONArray answer = new JSONArray();

	public FeedbackAnswer(String objectId, String objectType, int setId, long questionSerial)
	{
		this.objectId = objectId;
		this.objectType = objectType;
		this.setId = setId;
		this.questionSerial = questionSerial;
	}

	private static String getPid()
	{
		String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		if (o == null || getClass() != o.getClass())
		{
			return false;
		}
		if (!super.equals(o))
		{
			return false;
		}

		FeedbackAnswer that = (FeedbackAnswer) o;

		if (questionSerial != that.questionSerial)
		{
			return false;
		}
		if (setId != that.setId)
		{
			return false;
		}
		if (!Objects.equals(answer, that.answer))
		{
			return false;
		}
		if (!Objects.equals(objectId, that.objectId))
		{
			return false;
		}
		return Objects.equals(objectType, that.objectType);
	}

	@Override
	public int hashCode()
	{
		int result = super.hashCode();
		result = 31 * result + (objectId != null
				? objectId.hashCode()
				: 0);
		result = 31 * result + (objectType != null
				? objectType.hashCode()
				: 0);
		result = 31 * result + setId;
		// Casting truncates the serial to its low 32 bits. That is enough for hashing, since
		// equals compares the full value.
		result = 31 * result + (int) questionSerial;
		result = 31 * result + (answer != null
				? answer.hashCode()
				: 0);
		return result;
	}

	/**
	 * Check if the answer is already stored in db
	 *
	 * @return true if exists in db false otherwise
	 */
	public boolean existsInDatabase()
	{
		boolean found = false;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ");
		stringBuilder.append("event_Serial");
		stringBuilder.append(" FROM ");
		stringBuilder.append("FeedbackAnswers");
		stringBuilder.append(" WHERE ");
		stringBuilder.append("pid");
		stringBuilder.append(" = ?");
		stringBuilder.append(" AND ");
		stringBuilder.append("event_Serial");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("type");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("set_id");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("question_serial");
		stringBuilder.append("=?");

		// Query for a feedback
		SQLiteDatabase database = EncryptedDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(stringBuilder.toString(),
				new String[]{ getPid(),
						objectId,
						objectType,
						String.valueOf(setId),
						String.valueOf(questionSerial) });

		// A matching row means the answer is stored
		if (cursor.moveToFirst())
		{
			found = true;
		}
		cursor.close();

		return found;
	}

	/**
	 * Loads feedback answer for the question from DB
	 * @return Answer for the given question as a JSON array string, or null if none is stored
	 */
	public String loadAnswer()
	{
		String answer = null;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ");
		stringBuilder.append("ANSWER");
		stringBuilder.append(" FROM ");
		stringBuilder.append("FeedbackAnswers");
		stringBuilder.append(" WHERE ");
		stringBuilder.append("pid");
		stringBuilder.append(" = ?");
		stringBuilder.append(" AND ");
		stringBuilder.append("event_Serial");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("type");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("set_id");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("question_serial");
		stringBuilder.append("=? ");

		// Query for a feedback
		SQLiteDatabase database = EncryptedDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(stringBuilder.toString(),
				new String[]{ getPid(),
						objectId,
						objectType,
						String.valueOf(setId),
						String.valueOf(questionSerial) });


		// Only the first matching row is read.
		if (cursor.moveToFirst())
		{
			String answerStr = cursor.getString(cursor.getColumnIndexOrThrow("ANSWER"));
			answer = answerStr;
		}
		cursor.close();

		return answer;
	}

	/**
	 * Check if the question has been synchronised on webService
	 *
	 * @return true if the stored answer is marked as synchronised
	 */
	public boolean isSynchronised()
	{
		boolean synchronised = false;
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT ");
		stringBuilder.append("synchronised");
		stringBuilder.append(" FROM ");
		stringBuilder.append("FeedbackAnswers");
		stringBuilder.append(" WHERE ");
		stringBuilder.append("pid");
		stringBuilder.append(" = ?");
		stringBuilder.append(" AND ");
		stringBuilder.append("event_Serial");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("type");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("set_id");
		stringBuilder.append("=?");
		stringBuilder.append(" AND ");
		stringBuilder.append("question_serial");
		stringBuilder.append("=? ");

		// Query for a feedback
		SQLiteDatabase database = EncryptedDatabaseManager.getInstance().getDatabase();
		Cursor cursor = database.rawQuery(stringBuilder.toString(),
				new String[]{ getPid(),
						objectId,
						objectType,
						String.valueOf(setId),
						String.valueOf(questionSerial) });

		if (cursor.moveToFirst())
		{
			int sync = cursor.getInt(cursor.getColumnIndexOrThrow("synchronised"));
			// Any value other than 1, or a missing row, counts as not synchronised.
			synchronised = sync == 1;
		}
		cursor.close();

		return synchronised;
	}

	/**
	 * Save feedback answer on DB
	 */
	public void save()
	{
		// Save feedback answer
		SQLiteDatabase database = EncryptedDatabaseManager.getInstance().getDatabase();
		// If one row is found, we need to update i.e. " answer" value
		// Otherwise we create a new row with all the considered information
		if (existsInDatabase())
		{
			// If object is empty we must delete it
			// Populate data with the JSON feedback answer
			if (answer.length() > 0)
			{
				// Shared values
				ContentValues contentValues = new ContentValues();
				// Updating resets "synchronised" to 0 so the changed answer gets uploaded again.
				String json = answer.toString();
				contentValues.put("ANSWER", json);
				contentValues.put("timestamp",
						DateUtil.DateValue.now().toUtcDateTimeString());
				contentValues.put("synchronised", 0);

				database.update("FeedbackAnswers",
						contentValues,
						"pid = ? AND " +
								"event_Serial" + "=?" + " AND " +
								"type" + "=?" + " AND " +
								"set_id" + "=?" + " AND " +
								"question_serial" + "=?",
						new String[]{ getPid(), objectId, objectType, String.valueOf(setId),
								String.valueOf(questionSerial) });

				// Also remove answers of 0 stored with question serial -1 for this object
				database.delete("FeedbackAnswers", "ANSWER"
						+ " = 0 AND "
						+ "question_serial" + " = -1 AND "
						+ "event_Serial" + " = ?", new String[]{ objectId });
			} else
			{
				// An empty answer on an existing row deletes that row.
				database.delete("FeedbackAnswers",
						"pid = ? AND " +
								"event_Serial" + "=?" + " AND " +
								"type" + "=?" + " AND " +
								"set_id" + "=?" + " AND " +
								"question_serial" + "=?",
						new String[]{ getPid(), objectId, objectType, String.valueOf(setId),
								String.valueOf(questionSerial) });
			}
		} else if (answer.length() > 0)
		{
			// Can't store something that doesn't exist and is already empty
			ContentValues row = new ContentValues();
			// New rows set no timestamp or sync flag here.
			row.put("pid", getPid());
			row.put("event_Serial", objectId);
			row.put("type", objectType);
			row.put("set_id", setId);
			row.put("question_serial", questionSerial);
			row.put("ANSWER", answer.toString());
			database.insert("FeedbackAnswers", null, row);
		}
	}

	/**
	 * Sets the feedback answer for the question
	 *
	 * @param answer Feedback answer populated in a JSONArray object
	 */
	public void setAnswer(JSONArray answer)
	{
		// A null answer is normalized to an empty array, so save() treats it as a removal.
		if (answer == null)
		{
			this.answer = new JSONArray();
		} else
		{
			this.answer = answer;
		}
	}

	/**
	 * Set answer to one i.e. like or up-vote
	 */
	public void setAnswerPositive()
	{
		try
		{
			setAnswer(new JSONArray("[\"1\"]"));
		} catch (JSONException e)
		{
			Logger.info("FeedbackAnswer", e.getMessage());
		}
	}

	/**
	 * Set answer to negative i.e. dislike or down-vote
	 */
	public void setAnswerNegative()
	{
		try
		{
			setAnswer(new JSONArray("[\"-1\"]"));
		} catch (JSONException e)
		{
			Logger.info("FeedbackAnswer", e.getMessage());
		}
	}

	/**
	 * Set answer to neutral    i.e. neither up-vote nor down-vote,
	 *                          or actually setting a poll vs. setting an Up or Down vote
	 */
	public void setAnswerNeutral()
	{
		try
		{
			setAnswer(new JSONArray("[\"0\"]"));
		} catch (JSONException e)
		{
			Logger.info("FeedbackAnswer", e.getMessage());
		}
	}

	/**
	 * @return Feedback answer stored for the question
	 */
	public JSONArray getAnswer()
	{
		return answer;
	}

	@Override
	public String toString()
	{
		return "FeedbackAnswer{" +
				"mObjectId='" + objectId + '\'' +
				", mObjectType='" + objectType + '\'' +
				", mSetId=" + setId +
				", mQuestionSerial=" + questionSerial +
				", mAnswer='" + answer + '\'' +
				'}';
	}
}
