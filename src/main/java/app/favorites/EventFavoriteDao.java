package app.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import analytics.RankedFavoriteAction;
import app.bus.EventBus;
import app.config2.AppConfig;
import app.content.Event;
import app.content.ModelDatabase;
import app.task.TaskRunner;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

/**
 * Data access for event favorites, including the overlap checks and feedback syncing.
 */
public class EventFavoriteDao extends BaseDbModel
{

	private static String getPid()
	{
		String pid = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
		return TextUtils.isEmpty(pid) ? "" : pid;
	}

	/**
	 * @param givenEvent                  - event to compare
	 * @param registerOnlyRelatedEventIds - when true method returns
	 *                                    serials for related events with registration_requirement > 0
	 * @return serials (as long) of events related to given event by time and date collisions
	 */
	public static long[] getRelatedEventSerials(Event givenEvent, boolean registerOnlyRelatedEventIds)
	{
		// Embeds the subquery produced by getColumns as the IN list of candidate serials.
		String columns = "(" + getColumns() + ")";

		// ?1 is reused so that a single bound argument supplies the target serial everywhere. "IS
		// NOT" excludes the target event itself.
		String eventCompareQuery =
				"SELECT e.serial, " +
						"(SELECT time_start FROM event WHERE serial = ?1) AS target_time_start, " +
						"(SELECT time_stop FROM event WHERE serial = ?1) AS target_time_stop " +
						"FROM event AS e " +
						"WHERE e.serial IS NOT ?1 \n " +
						"AND e.serial IN " + columns;

		if (registerOnlyRelatedEventIds)
		{
			eventCompareQuery = eventCompareQuery + " AND e.registration_requirement > 0";
		}

		// Two intervals overlap when either one starts inside the other, with end times exclusive.
		// For example, 10:00–11:00 and 11:00–12:00 do not overlap.
		eventCompareQuery = eventCompareQuery +
				" AND ((e.time_start <= target_time_start AND e.time_stop > target_time_start)" +
				" OR (target_time_start <= e.time_start AND target_time_stop > e.time_start))";

		String[] compareQueryArgs = new String[]{String.valueOf(givenEvent.getSerial())};

		long[] relatedEventIds;
		try (Cursor relatedEvent = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(eventCompareQuery, compareQueryArgs))
		{
			// The array is sized from the row count, so every row fills exactly one slot.
			relatedEventIds = new long[relatedEvent.getCount()];

			int index = 0;
			while (relatedEvent.moveToNext())
			{
				relatedEventIds[index] = relatedEvent.getLong(0);
				index++;
			}
		}
		return relatedEventIds;
	}

	/**
	 * Returns the serials of all active event favorites for the current event code.
	 */
	public static List<Long> getFavoriteSerials()
	{
		List<Long> favoriteSerials;

		Cursor favoritesCursor = database().query("EventFavorites", new String[]{"serial"},
				"pid = ? AND active <> 0", new String[]{getPid()}, null, null, null);

		favoriteSerials = new ArrayList<>(favoritesCursor.getCount());
		while (favoritesCursor.moveToNext())
		{
			favoriteSerials.add(favoritesCursor.getLong(0));
		}
		favoritesCursor.close();

		return favoriteSerials;
	}

	/**
	 * Child events are dropped from the list before querying unless the config asks to show them.
	 */
	public static SqlCursorLoader createFavoritesLoader(Context context, String[] columns)
	{
		List<Long> favoriteSerials = getFavoriteSerials();
		if (!AppConfig.isFavoritesShowChildEvents())
		{
			removeChildEvents(favoriteSerials);
		}

		return Event.queryBySerialsAndTypes(context, favoriteSerials, columns);
	}

	public static int getActive(long serial)
	{
		Cursor c = database().query("EventFavorites", new String[]{"active"},
				"serial = ? AND pid = ? AND active <> 0", new String[]{Long.toString(serial), getPid()}, null, null, null);

		int result = 0;

		if (c.moveToFirst())
		{
			result = c.getInt(0);
		}

		c.close();

		return result;
	}

	public static Cursor getUnsynchronisedEvents()
	{
		return database().query("EventFavorites", new String[]{"_id", "serial", "timestamp", "active"},
				"pid = ? AND synchronised=0", new String[]{EventFavoriteDao.getPid()}, null, null, null);
	}

	public static Cursor getUnsynchronisedExtEvents()
	{
		return database().query("EventFavorites", new String[]{"_id", "serial", "timestamp", "active"},
				"pid = ? AND synchronised_ext=0", new String[]{EventFavoriteDao.getPid()}, null, null, null);
	}

	/**
	 * Computes the next rank the same way cycleState does, but hands the write to a timed task and
	 * returns immediately.
	 */
	public static int enqueueCycle(final Event event, final int currentState)
	{

		final int newState = (currentState + 1) % RankedFavoriteAction.maxRank();

		TimedItem<Event> tuple = new TimedItem<>(new Date(), event, newState);
		TaskRunner taskRunner = new TaskRunner();
		taskRunner.runTimed(tuple, 0, null);
		return newState;
	}

	public static boolean isFavorite(long serial)
	{
		Cursor c = database().query("EventFavorites", new String[]{"serial"},
				"serial = ? AND pid = ? AND active >= 1", new String[]{Long.toString(serial), getPid()}, null, null, null);

		boolean result = c.moveToFirst();

		c.close();

		return result;
	}

	/**
	 * Removes, in place, every serial that appears as a child in event_event_links. Query errors
	 * are logged and leave the list partly filtered.
	 */
	private static void removeChildEvents(List<Long> eventSerials)
	{
		if (eventSerials == null || eventSerials.isEmpty())
		{
			return;
		}

		try (Cursor childEventsCursor = ModelDatabase.getDatabaseWrapper().query(
				"event_event_links",
				new String[]{"event_child"},
				"event_child IN (" + TextUtils.join(",", eventSerials) + ")", null, null, null, null))
		{
			while (childEventsCursor.moveToNext())
			{
				// subEvent serial
				long serialId = childEventsCursor.getLong(0);
				// Boxing to Long makes this remove by value; remove(long) would be treated as an
				// index.
				eventSerials.remove(Long.valueOf(serialId));
			}
		} catch (Exception ex)
		{
			Logger.logError("EventFavorites", "removeChildEvents", ex);
		}
	}

	/**
	 * Clears only the regular sync flag and leaves the external one unchanged.
	 */
	public static void markSynchronised(Collection<Integer> ids)
	{
		ContentValues values = new ContentValues();
		values.put("synchronised", 1);
		database().update("EventFavorites", values,
				"_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
				new String[]{EventFavoriteDao.getPid()});
	}

	/**
	 * Save the favorite event status as a extraordinary question.
	 * In this case add a feedback of event type when the event is favorite,
	 * otherwise remove it.
	 *
	 * @param eventId  Id for the event to store in the data table
	 * @param favorite Boolean to specify if the event is favorite or not
	 */
	public static void syncFeedback(long eventId, boolean favorite)
	{
		// Does nothing unless favorites are mirrored into feedback.
		if (!AppConfig.isAddFavoriteToFeedback())
		{
			return;
		}
		String eventIdStr = Long.toString(eventId);
		// First, check if event have any details screen waiting for feedbacks
		if (hasFeedbackDetails(eventId))
		{
			// Then, check if we haven't saved a like previously
			String previousAnswer = AnswerBase.findAnswer(eventIdStr, "e");
			// An existing positive answer is left untouched, whatever the favorite state.
			if (previousAnswer == null || !previousAnswer.equals("[\"1\"]"))
			{
				// Ready to save a feedback
				FeedbackAnswer feedbackAnswer = new FeedbackAnswer(eventIdStr, "e", -1, -1L);
				if (favorite)
				{
					// Favorite event stores a neutral feedback answer
					feedbackAnswer.setAnswerNeutral();
				} else
				{
					// An empty answer removes a stored one on save
					feedbackAnswer.setAnswer(null);
				}
				// Save answer on db
				feedbackAnswer.save();

				// Clears the cached answers, then asks for a submit so the new answer is sent. The
				// order matters.
				AnswerBase.ClearEvent clearEvent = new AnswerBase.ClearEvent();
				clearEvent.clearAll = true;
				EventBus.post(clearEvent);

				AnswerBase.SubmitEvent submitEvent = new AnswerBase.SubmitEvent();
				EventBus.post(submitEvent);

			}

		}
	}

	private static boolean hasFeedbackDetails(long eventId)
	{

		// Matches only when the event's details display type has a data extension whose key
		// belongs to a "feedback" style display.
		SqlQuery query = new SqlQuery("SELECT de.serial")
				.appendSql(" FROM data_extensions de")
				.appendSql(" JOIN event e ON e.serial=de.serial_ref")
				.appendSql(" AND e.details_display_type=de.table_name")
				.appendSql(" AND e.serial=?")
				.appendSql(" JOIN details_display dd ON dd.type=de.table_name")
				.appendSql("  AND dd.style=?  AND dd.data_extension_key=de.key");

		query.addArg(String.valueOf(eventId));
		query.addArg("feedback");


		Cursor cursor = ModelDatabase.getDatabaseWrapper().rawQueryFromBuilder(query);
		boolean has_details = false;

		if (cursor != null)
		{
			has_details = cursor.getCount() > 0;
			cursor.close();
		}


		return has_details;
	}

	public static String getColumns()
	{
		return SqlColumns.build("EventFavorites",
				"serial",
				"pid",
				"active");
	}

	/**
	 * Creates a cursor loader for the events in the given serial string.
	 *
	 * @param context       the running context
	 * @param eventSerials  the serials and types to query
	 * @param eventPackages the package names expected in the event query (may be empty)
	 */
	public static SqlCursorLoader createQueryLoader(Context context, String eventSerials, String[] eventPackages)
	{
		return Event.queryBySerialStringAndTypes(context, eventSerials, eventPackages);
	}
}
