/*
 * Models one event row and builds the SQL that lists events. The static builders queryEvents,
 * queryChildEvents and buildDetailQuery all use the one cached projection. They also share the
 * same optional Allowed filter and category-colour joins, and each hands back a SqlCursorLoader.
 * Instance getters load their fields through one shared detail statement that reads columns by
 * position. Time text goes from formatRange or formatRangeWith, which read AppConfig flags and
 * zones, into formatDateTimeRange. describeStart gives relative wording for the
 * start_time_and_date_display token.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.SQLException;

import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.favorites.EventFavoriteDao;
import app.favorites.TimedItem;
import app.model.VisibilityState;
import app.resources.StringIds;
import app.task.TaskRunner;
import app.util.ClassNameList;
import app.util.DateUtil;
import app.util.HashUtil;
import app.util.Logger;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

/**
 * Most getters call ensureHydrated first, which leads to hydrate2 and fills the fields from one
 * row of the shared detail statement. Fields read directly, as overlapsWith and describeStart do,
 * hold values only after that load.
 */
public class Event extends ContentEntity implements Serializable {
    /**
     * These are the fixed columns of every list query, set in the static block. projection()
     * copies them and never changes this list.
     */
    protected static final ClassNameList baseProjection;
    /**
     * Null until projection() first builds it, and set back to null by clearCache.
     */
    private static ClassNameList cachedProjection;
    /**
     * Built on the first hydrate and shared by all Event objects. clearCache does not reset it.
     */
    private static DataObject.CursorLoader detailStatement;
    Date startTime;
    Date endTime;
    /**
     * 0 stands for unset. getEventTypeIdValue then looks the type up in event_event_type_links.
     */
    int eventTypeId;
    int venueId;
    int topFilterRef;
    private boolean showWhatson;
    private int registrationRequirement;
    private boolean isTba;
    /**
     * Null until getCategorySerials first runs, then kept even when empty.
     */
    private List<String> categorySerials;
    private String groupEvent;
    /**
     * Returned by getDetailsDisplayType. bindCursor overwrites it with the details_display_type
     * column.
     */
    private String alias = "e";

    /**
     * Only the serial and table name are set here. Every other field waits for the first getter
     * that hydrates.
     */
    public Event(long serial) {
        super(serial, "event");
    }

    /**
     * Builds the visible time text. A non-empty timeDisplay wins outright. A null start gives the
     * "no date" string. The Boolean flags are unboxed, so none of them may be null.
     */
    public static String formatDateTimeRange(Date startTime, Date stopTime, SimpleDateFormat startTimeFormat, SimpleDateFormat stopTimeFormat, String timeDisplay, Boolean showStopTime, Boolean showForDeviceZone, Boolean alwaysHideTimeZone, Boolean hideZeroMinutes, TimeZone appTimezone, TimeZone defaultTimezone, String currentZoneName, String currentAppZoneName) {
        String dateTimeRange;

        if (!TextUtils.isEmpty(timeDisplay)) {
            dateTimeRange = timeDisplay;
        } else if (startTime != null) {
            // With stop-time display off, the stop time is ignored everywhere below, including the
            // device-zone variant.
            Date timeActualStopTime = showStopTime ? stopTime : null;
            // Example, with formats that print "9:00" and "10:30": the range reads "9:00 – 10:30".
            // formatDashTitle can later swap that separator for the localized word.
            dateTimeRange = startTimeFormat.format(startTime);
            if (timeActualStopTime != null) {
                dateTimeRange += " – " + stopTimeFormat.format(timeActualStopTime);
            }

            // This comparison uses its own app-zone time format rather than startTimeFormat, so
            // the zone test does not depend on the formats the caller passed.
            String timeStart = DateUtil.getTimeFormat(appTimezone).format(startTime);

            // The app zone and the device zone are treated as different only when the same instant
            // formats to different text in each. Two zones with equal offsets at that moment
            // produce no zone suffix.
            String timeDefaultStart = DateUtil.getTimeFormat(defaultTimezone).format(startTime);
            if (!timeDefaultStart.equals(timeStart)) {
                // The device-zone variant replaces the whole app-zone text rather than appending
                // to it.
                if (showForDeviceZone) {
                    String adjustedStartTime = DateUtil.getShortTimeFormat(defaultTimezone)
                            .format(startTime);

                    // The zone-change text for the two zones goes in front of the device-zone
                    // start time.
                    adjustedStartTime = DateUtil.formatZoneChange(startTime, appTimezone, defaultTimezone) + adjustedStartTime;

                    if (timeActualStopTime != null) {
                        adjustedStartTime += " – " + DateUtil.getShortTimeFormat(defaultTimezone).format(timeActualStopTime);
                    }
                    // The device zone's name always ends this variant, whatever alwaysHideTimeZone
                    // says.
                    adjustedStartTime += " " + currentZoneName;

                    dateTimeRange = adjustedStartTime;
                }
                else if (!alwaysHideTimeZone) {
                    // Reached only when the zones differ and the device variant is off. With
                    // alwaysHideTimeZone set, no zone name is shown at all.
                    dateTimeRange += " " + currentAppZoneName;
                }
            }

            // Strips every ":00" in the final text, not just in the times. For example, "9:00 –
            // 10:30" becomes "9 – 10:30".
            if (hideZeroMinutes)
                dateTimeRange = dateTimeRange.replaceAll(":00", "");
        }
        else {
            // Read through the application context, so this static method needs no Context
            // argument.
            dateTimeRange = Controller.getAppContext().getString(StringIds.noDateText);
        }
        return dateTimeRange;
    }

    /**
     * Gives a relative label such as now, this morning, tomorrow or yesterday, plus the start time
     * in the app zone. Day matching compares only day-of-month numbers. Dates outside yesterday,
     * today and tomorrow fall back to a "MMMdd" date.
     */
    private String describeStart() {
        // Hours are compared on a 0 to 23 scale, and endOfMorning marks noon.
        int endOfMorning = 12;
        Calendar currentDate = Calendar.getInstance(DateUtil.getAppTimeZone());
        // The current hour and day are taken in the app zone, matching the start values read
        // below.
        int currentHour = currentDate.get(Calendar.HOUR_OF_DAY);
        int currentDay = currentDate.get(Calendar.DAY_OF_MONTH);

        // The calendar is created in UTC and then switched to the app zone, so the hour and day
        // read below are app-zone values.
        Calendar calStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // startTime must already be loaded and non-null. This reads the field without hydrating,
        // and Calendar.setTime does not accept null.
        calStart.setTime(this.startTime);
        calStart.setTimeZone(DateUtil.getAppTimeZone());
        int startHour = calStart.get(Calendar.HOUR_OF_DAY);
        int startDay = calStart.get(Calendar.DAY_OF_MONTH);

        // Tomorrow and yesterday are now plus or minus one calendar day, taken in the app zone.
        Calendar calTomorrow = Calendar.getInstance(DateUtil.getAppTimeZone());
        calTomorrow.add(Calendar.DATE, 1);
        int tomorrowDay = calTomorrow.get(Calendar.DAY_OF_MONTH);

        Calendar calYesterday = Calendar.getInstance(DateUtil.getAppTimeZone());
        calYesterday.add(Calendar.DATE, -1);
        int yesterdayDay = calYesterday.get(Calendar.DAY_OF_MONTH);

        String result = "";

        // -1 means no label has been chosen yet. Today's cases are tried in this order. The same
        // hour gives now. A morning start seen at 13:00 or later gives in progress. A start after
        // 17:00 gives late. A current hour before noon gives morning, and anything else gives
        // afternoon. Example: a 15:00 start seen at 10:20 gets the morning label, and seen at
        // 13:00 it gets the afternoon label.
        int stringRes = -1;

        // Today
        if (currentDay == startDay) {

            // Start now
            if (startHour == currentHour)
                stringRes = StringIds.nowText;

            else if (startHour < endOfMorning && currentHour > endOfMorning)
                stringRes = StringIds.inProgressText;

                // Event is too late
            else if (startHour > 17)
                stringRes = StringIds.lateText;

                // This morning
            else if (currentHour < endOfMorning)
                stringRes = StringIds.morningText;

            else
                stringRes = StringIds.afternoonText;
        }

        // Tomorrow
        else if (startDay == tomorrowDay) {

            // A start tomorrow before noon, seen from noon today on, gives the late label.
            // Otherwise a start after 17:00 gives tomorrow evening, and the rest give tomorrow.
            // Example: tomorrow 9:00 seen today at 15:00 gives late, and tomorrow 19:00 seen at
            // 10:00 gives tomorrow evening.
            if (startHour < endOfMorning && currentHour >= endOfMorning)
                stringRes = StringIds.lateText;

                // Event is too late
            else if (startHour > 17)
                stringRes = StringIds.tomorrowEveningText;

            else
                stringRes = StringIds.tomorrowText;
        }

        // Yesterday
        else if (startDay == yesterdayDay) {

            // A yesterday start at 13:00 or later, seen before noon, gives last night. Any other
            // start from 12:00 gives yesterday, and a morning start falls back to the date text.
            // Example: 12:30 yesterday seen at 8:00 gives yesterday, because hour 12 is not above
            // endOfMorning.
            if (startHour > endOfMorning && currentHour < endOfMorning)
                stringRes = StringIds.lastNightText;

            else if (startHour >= endOfMorning)
                stringRes = StringIds.yesterdayText;
            else {
                String dateStr = new SimpleDateFormat("MMMdd", Locale.getDefault()).format(calStart.getTime());

                result = dateStr;
            }
        }


        else {
            // Format date
            String dateStr = new SimpleDateFormat("MMMdd", Locale.getDefault()).format(calStart.getTime());

            result = dateStr;
        }

        // A chosen string resource overrides the date text. result stays as the formatted date
        // only when no bucket matched.
        if (stringRes != -1) {
            result = Controller.getInstance().getString(stringRes);
        }

        // Every result, label or date, ends with a space and the start time in the app zone. It
        // reads like 9:30 AM followed by the zone abbreviation.
        SimpleDateFormat format = new SimpleDateFormat("h:mm a z", Locale.getDefault());
        format.setTimeZone(DateUtil.getAppTimeZone());
        result += " " + format.format(calStart.getTime());

        return result;
    }

    public static String formatRange(Date startDate, Date stopDate, String timeDisplay) {
        // The start uses the app zone's time format and the stop uses its short format. The
        // display flags are read in formatRangeWith.
        return formatRangeWith(startDate, stopDate, DateUtil.getTimeFormat(DateUtil.getAppTimeZone()), DateUtil.getShortTimeFormat(DateUtil.getAppTimeZone()), timeDisplay);
    }

    public static SqlCursorLoader queryBySerialsAndTypes(Context context, List<Long> serials,
                                                         String[] includeOnlyDetailDisplayTypes) {
        // Serials are written into the SQL as numbers, so [3, 7] gives "IN (3,7)". An empty list
        // gives IN (), which SQLite accepts and which matches no row.
        String SqlWhere = " AND event.serial IN (" + TextUtils.join(",", serials) + ")";

        // Each type is wrapped in quotes, so {"a", "b"} gives IN ('a','b'). An empty array adds no
        // type filter, and the array itself must not be null because its length is read.
        if (includeOnlyDetailDisplayTypes.length > 0) {
            SqlWhere += " AND event.details_display_type IN ('" + TextUtils.join("','", includeOnlyDetailDisplayTypes) + "')";
        }

        return queryEvents(context, SqlWhere);
    }

    public static SqlCursorLoader queryBySerialStringAndTypes(Context context, String eventSerialsString,
                                                              String[] includeOnlyDetailDisplayTypes) {
        // eventSerialsString goes into the SQL unchanged, so it must already be a comma list such
        // as "3,7".
        String SqlWhere = " AND event.serial IN (" + eventSerialsString + ")";

        if (includeOnlyDetailDisplayTypes.length > 0) {
            SqlWhere += " AND event.details_display_type IN ('" + TextUtils.join("','", includeOnlyDetailDisplayTypes) + "')";
        }

        return queryEvents(context, SqlWhere);
    }

    public static SqlCursorLoader queryBySerials(Context context, List<Long> serials) {
        // Works like queryBySerialsAndTypes, without the type filter.
        String SqlWhere = " AND event.serial IN (" + TextUtils.join(",", serials) + ")";

        return queryEvents(context, SqlWhere);
    }

    /**
     * SqlWhere must start with " AND ", because it is appended after "WHERE 1". An empty value
     * adds no WHERE at all.
     */
    public static SqlCursorLoader queryEvents(Context context, String SqlWhere) {
        SqlQuery query = new SqlQuery();

        // queryChildEvents and buildDetailQuery use the same check-and-filter pattern.
        String allowedTable = "Allowed";
        // The Allowed table is optional. When present, its column is selected and rows marked
        // invisible are filtered out, while rows with no Allowed entry are kept through "IS NULL".
        boolean allowedExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), allowedTable);

        String allowedSelect = allowedExists ? ", allowed" : "";

        // allowed is appended after the projection, so the indexes from projection().indexOfName
        // stay valid for these cursors.
        query.appendSql("SELECT " + projection().toCsv() + allowedSelect + " FROM event");
        // LEFT joins keep events that have no venue or no parent venue; those rows get NULL venue
        // columns.
        query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        // With an inner join, events lacking a category that has a non-empty background colour
        // drop out of the list. With the left-join setting, they stay, with no colour.
        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            boolean allowLeftJoin = AppConfig.isCategoryColorInScheduleAllowLeftJoin();
            if (allowLeftJoin)
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (allowLeftJoin)
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        if (allowedExists)
            query.appendSql(" LEFT JOIN " + allowedTable + " ON id = event.serial AND type = 'event'");
        if (!TextUtils.isEmpty(SqlWhere)) {
            query.appendSql(" WHERE 1 ");
            query.appendSql(SqlWhere);
        }

        if (allowedExists)
            query.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");

        // The category joins can yield several rows per event. GROUP BY collapses them to one row,
        // and lets the projection's GROUP_CONCAT gather all colours as a comma list.
        query.appendSql(" GROUP BY event.serial");
        // Rows sort by start time, then by name. findCurrentPosition depends on that order when it
        // takes the first row starting now or later.
        query.appendSql(" ORDER BY event.time_start, event.name");

        return new SqlCursorLoader(context, query);
    }

    /**
     * Picks the row the schedule list should scroll to. If the first event has not started yet,
     * that is row 0. Otherwise it is the first running event that is more than half left and ends
     * within 4 hours, or failing that the first event starting now or later. Returns 0 for a null
     * or empty cursor.
     */
    public static int findCurrentPosition(Cursor cursor) {
        int position = 0;

        // These indexes come from projection(), so the cursor must come from a query built on that
        // same cached projection.
        int indexStartTime = projection().indexOfName("event.time_start");
        int indexStopTime = projection().indexOfName("event.time_stop");

        if (cursor != null && cursor.getCount() > 0) {
            long curTime = System.currentTimeMillis();

            // Rewinds before the first row so the loop sees every row, whatever position the
            // caller left the cursor at.
            cursor.moveToPosition(-1);

            // Example with now at 10:45. Row 0 ran 8:00 to 9:00 and is over. Row 1 runs 10:00 to
            // 11:00 with only a quarter left, so it fails the half test. Row 2 starts at 12:00 and
            // is the first future start, so 2 is returned.
            while (cursor.moveToNext()) {
                // A row whose start or stop parses to null is passed over and never chosen.
                Date start = DateUtil.parseUtcDateTime(cursor.getString(indexStartTime));
                Date stop = DateUtil.parseUtcDateTime(cursor.getString(indexStopTime));

                if (start != null && stop != null) {
                    long startTime = start.getTime();
                    long stopTime = stop.getTime();
                    // Only the first row can short-circuit to 0. Later rows that start in the
                    // future are caught by the start check below.
                    if (cursor.getPosition() == 0 && curTime <= startTime) {
                        position = 0;
                        break;
                    } else if (startTime <= curTime && stopTime >= curTime) {
                        long totalTime = stopTime - startTime;
                        // A stop before the start is skipped. A zero-length event that covers now
                        // is chosen at once, which also keeps the division below away from zero.
                        if (totalTime < 0) {
                            continue;
                        } else if (totalTime == 0) {
                            position = cursor.getPosition();
                            break;
                        }

                        // Worked example: an event from 10:00 to 14:00 with now at 11:00 gives 3h
                        // left of 4h, so 0.75 > 0.5 and 3 < 4, and the row is chosen.
                        float hoursLeftInMilisec = stopTime - curTime;
                        float progressPercentage = hoursLeftInMilisec / totalTime;
                        float hoursLeft = hoursLeftInMilisec / (60 * 60 * 1000f);

                        if (progressPercentage > 0.5 && hoursLeft < 4) {
                            position = cursor.getPosition();
                            break;
                        }
                    }
                    // Reached both for events that are not running and for running ones that
                    // failed the test above. The first event starting at or after now wins.
                    if (start.getTime() >= curTime) {
                        position = cursor.getPosition();
                        break;
                    }
                }
            }

            // After a break, getPosition is the chosen row, so this keeps it. When the loop runs
            // out, the cursor sits one past the end (position == count), and the last row is used
            // instead.
            if (cursor.getPosition() < cursor.getCount()) {
                // The cursor is left where the loop stopped, not moved back.
                position = cursor.getPosition();
            } else {
                position = cursor.getCount() - 1;
            }

        }

        return position;
    }

    /**
     * The projection is built once and depends on config flags and on which columns exist. After
     * either changes, clearCache must run, or the queries keep the old column set.
     */
    /**
     * A correlated sub-query for a projection column: the first value of the data extension
     * [key] of the [table] row whose serial is [serialColumn]. The arguments are the callers'
     * constant names (a projection column can't take bound parameters).
     */
    private static String buildExtensionValueQuery(String key, String serialColumn, String table) {
        // Example: key "videos", column event.serial and table "event" give SELECT value FROM
        // data_extensions WHERE key = 'videos' AND table_name = 'event' AND serial_ref =
        // event.serial LIMIT 1, evaluated for each row.
        return "SELECT value FROM data_extensions WHERE key = '" + key + "' AND table_name = '" + table
                + "' AND serial_ref = " + serialColumn + " LIMIT 1";
    }

    public static ClassNameList projection() {
        if (cachedProjection == null) {
            // This is a copy, so the optional columns added below never change baseProjection.
            ClassNameList list = new ClassNameList(baseProjection.toArray());
            if (AppConfig.isQuickPlayScheduleListIconEnabled()) {
                // Adds the column video_link, which holds the first videos extension value of the
                // row's event.
                list.add("(" + buildExtensionValueQuery("videos", "event.serial", "event") + ") AS video_link");
            }
            if(AppConfig.isCategoryColorInScheduleEnabled()){
                // This aggregate column needs the category joins that the queries add under the
                // same flag, and a GROUP BY.
                list.add("GROUP_CONCAT(main_event_category.background_color, ',') main_event_category__background_color");
            }

            // Each optional column is appended only when the event table has it, so the SELECT
            // stays valid on databases without it. Readers find these columns by name, not by
            // position.
            if (SqliteDB.hasField("event", "event.top_right_image_url")) {
                list.add("event.top_right_image_url");
            }

            if (SqliteDB.hasField("event", "event.left_image_url")){
                list.add("event.left_image_url");
            }

            if (SqliteDB.hasField("event", "event.is_tba")){
                list.add("event.is_tba");
            }

            cachedProjection = list;
        }

        return cachedProjection;
    }

    public static ClassNameList getEntityProjection() {
        // Built fresh on each call. entity_name is the alias that buildTypesQuery sorts by.
        ClassNameList list = new ClassNameList(EventType.getEventTypeProjection().toArray());
        list.add("entity.name entity_name");
        return list;
    }

    public static String formatRangeWithFormat(Date startDate, Date stopDate, String timeDisplay) {
        // One short format serves both start and stop, unlike formatRange.
        SimpleDateFormat formater = DateUtil.getShortTimeFormat(DateUtil.getAppTimeZone());
        return formatRangeWith(startDate, stopDate, formater, formater, timeDisplay);
    }

    /**
     * Returns null, not an empty array, when there are no rows, the cursor is null, or the query
     * fails. Events without a group share the fallback label from IFNULL.
     */
    public static String[] getGroupNames(Context context) {
        String[] groups = null;

        try {

            // The fallback header text is written into the SQL as a string literal, not bound as a
            // parameter.
            String query = "SELECT IFNULL(eecl.group_name,'" + AccessibilityStrings.searchEventHeaderM() + "')";
            query += " FROM event e";
            query += " LEFT JOIN event_event_category_links eecl ON eecl.event = e.serial";
            query += " LEFT JOIN event_category ec ON ec.serial = eecl.event_category";
            // Grouping by group_name folds every ungrouped event into one NULL group, so the
            // fallback label appears only once.
            query += " GROUP BY eecl.group_name";
            query += " ORDER BY ec.sort_order, eecl.group_name";

            Cursor cursor = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(query, null);
            if (cursor == null) {

                return groups;
            }

            if (cursor.getCount() > 0) {

                // The array is sized from getCount, so the loop fills every slot in cursor order.
                groups = new String[cursor.getCount()];

                int row = 0;
                while (cursor.moveToNext()) {

                    groups[row] = cursor.getString(0);
                    row++;
                }
            }

            cursor.close();

        } catch (Throwable t) {

            Logger.logInfo("Event", ".groupNames()", t);
        }

        return groups;
    }

    /**
     * The query must have exactly one parameter, the serial. Its first column is read as a count,
     * and any failure yields false.
     */
    public static boolean hasSpeakers(String query, long serial) {
        boolean hasSpeakers = false;

        try {

            Cursor cursor = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(query, new String[]{Long.toString(serial)});

            if (cursor != null) {

                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    // Example: a COUNT(*) query that returns 2 gives true. A result of 0, or no
                    // row at all, gives false.
                    hasSpeakers = cursor.getInt(0) > 0;
                }

                cursor.close();
            }

        } catch (Throwable t) {
            Logger.logInfo("Event", "hasSpeakers", t);

        }

        return hasSpeakers;
    }

    /**
     * Wraps each non-null, non-empty item in single quotes and joins them with ", ". For example,
     * {"a", null, "", "b"} gives "'a', 'b'". Items are not escaped, and an input with nothing
     * usable gives "".
     */
    private static String quoteJoin(String[] items) {

        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (item != null && item.length() > 0) {
                    if (sb.length() > 0)
                        sb.append(", ");
                    sb.append("'");
                    sb.append(item);
                    sb.append("'");
                }
            }
        }

        return sb.toString();
    }

    public static String formatRangeWith(Date startDate, Date stopDate,
                                         SimpleDateFormat startFormat,
                                         SimpleDateFormat stopFormat, String timeDisplay) {
        // Reads the four display flags and both zones on every call, so a changed setting shows in
        // the next formatted text.
        return formatDateTimeRange(startDate, stopDate, startFormat, stopFormat, timeDisplay,
                AppConfig.isStartStopTimeDisplay(),
                AppConfig.isDeviceTimeDisplayed(),
                AppConfig.isAlwaysHideTimezone(),
                AppConfig.isHideZeroMinutes(),
                DateUtil.getAppTimeZone(),
                DateUtil.getDefaultTimeZone(),
                DateUtil.currentZoneName(),
                DateUtil.currentAppZoneName());
    }

    static {
        // _id is the row id column that Android's CursorAdapter requires. These 21 columns lead
        // every projection, in this order.
        baseProjection = new ClassNameList(
                "event.serial _id",
                "event.name",
                "event.time_start",
                "event.time_stop",
                "event.show_whatson",
                "event.picture_url",
                "event.subtitle",
                "event.time_display",
                "event.access_restriction",
                "event.access_effect",
                "event.registration_requirement",
                "event.original_serial",
                "event.display_style",
                "event.name_index",
                "venue.serial",
                "venue.address_street",
                "venue.name",
                "venue.gps_lat",
                "venue.gps_long",
                "venue.picture_url",
                "main_parent.name");
    }

    public static String getOriginalSerialOf(long serial) {
        // The serial is written into the SQL as a quoted number. null is the fallback passed to
        // getOptionString.
        return DataObject.getOptionString("SELECT original_serial FROM event WHERE serial = '" + serial + "'", null);
    }

    public static long getEventTypeIdOf(long serial) {
        // Builds a throwaway Event, so this costs one detail load. When the type is unset, it also
        // costs one link lookup.
        return new Event(serial).getEventTypeIdValue();
    }

    public static String formatShortDate(Date date) {
        return DateUtil.formatUtcDate(date, "MMM d");
    }

    public static long findSerialByName(String name) {
        // The argument is matched against the original serials in the event table.
        return DataObject.getSerialForOriginalSerial("event", name);
    }

    public static void clearCache() {
        // Only the projection is dropped. The detail statement built by prepareDetailStatement
        // stays as it is.
        cachedProjection = null;
    }

    /**
     * Swaps the " – " separator that formatDateTimeRange inserts for the localized range word.
     */
    public static String formatDashTitle(String title) {
        // Example: "9:00 – 10:30" becomes 9:00, then the range word, then 10:30. The replacement
        // is used as is, so it must carry its own spacing.
        String stringToReplace = " – ";
        String newstring = Controller.getAppContext().getString(StringIds.rangeToText);
        return title.replace(stringToReplace, newstring);
    }

    public enum PeriodState {
        PAST, NOW, FUTURE
    }

    private boolean isOnOrAfter(Date val1, Date val2){
        // True when val2 is at or after val1. Note that val2 is the value being tested.
        return val2.after(val1) || val2.equals(val1);
    }

    private boolean isOnOrBefore(Date val1, Date val2){
        // True when val1 is at or before val2.
        return val1.before(val2) || val1.equals(val2);
    }

    public String getDateRangeText() {
        // timeDisplay is passed as null, so the time_display column never takes part here.
        return formatRange(this.getStartDate(), this.getEndDate(), null);
    }

    public String getRelatedEvents() {
        return getColumn("related_events");
    }

    public SqlCursorLoader queryDetail(Context context) {

        return new SqlCursorLoader(context, buildDetailQuery(context));
    }

    public SqlCursorLoader querySponsors(Context context) {
        // ?1 is the numbered parameter bound to the serial. DISTINCT lists a sponsor only once
        // even when it is linked twice, and its serial serves as _id.
        return new SqlCursorLoader(context, ModelDatabase.getDatabaseWrapper().getDatabase(),"SELECT DISTINCT link.sponsor as _id, sponsor.title, sponsor.logo_url, sponsor.visit_url "
                + " FROM sponsor_event_links as link"
                + " JOIN sponsor ON link.sponsor = sponsor.serial "
                + " WHERE link.event = ?1", new String[]{String.valueOf(getSerial())});

    }

    public SqlCursorLoader queryTypes(Context context) {
        return queryTypesFiltered(context, false);
    }

    public SqlCursorLoader queryTypesFiltered(Context context, boolean filtered) {
        return new SqlCursorLoader(context, buildTypesQuery(filtered));
    }

    @Override
    public String getTableName() {
        return "event";
    }

    @Override
    public boolean isSelectable() {
        // An event counts as selectable when EventFavoriteDao has it as a favorite.
        return EventFavoriteDao.isFavorite(serial);
    }

    @Override
    public int getViewType(Context context, int oldType) {
        return EventFavoriteDao.enqueueCycle(this, oldType);
    }

    /**
     * Loaded lazily and cached, including as an empty list. A query failure or a null cursor also
     * leaves an empty list, so that is never retried.
     */
    public List<String> getCategorySerials() {
        if (categorySerials == null) {
            Cursor cursor = queryCategories();
            categorySerials = new ArrayList<>();
            try {
                while (cursor.moveToNext()) {
                    String categorySerial = cursor.getString(0);
                    if (!TextUtils.isEmpty(categorySerial)) {
                        categorySerials.add(categorySerial);
                    }
                }
            } catch (Exception e) {
                Logger.logDebug("Event", "Exception in getCategoriesSerials()", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        return categorySerials;
    }

    public Cursor queryCategories() {
        try {
            // Callers get null when the query throws, so they must check the result before reading
            // it.
            return ModelDatabase.getDatabaseWrapper().rawQueryWithArgs("SELECT DISTINCT event_category as _id FROM event_event_category_links where event = ?1", new String[]{String.valueOf(getSerial())});
        } catch (Throwable t) {
            Logger.logInfo("Event", "categories()", t);
        }
        return null;
    }

    @Override
    public int getRank() {
        // bindCursor stores registration_requirement as an int, with 0 as the fallback.
        ensureHydrated();
        return this.registrationRequirement;
    }

    // Prefers the explicit time_display value over the formatted date range
    public String getDisplayTime() {

        final String display = getTimeDisplay();
        if (TextUtils.isEmpty(display))
            return getDateRangeText();

        return display;
    }

    /**
     * Returns -1 when the event has no start time.
     */
    public long getStartMillis() {
        ensureHydrated();

        if (this.startTime == null)
            return -1;

        return this.startTime.getTime();
    }

    /**
     * Returns null when the column is missing, when no colour is set, or when the query fails.
     * Only the first matching category is used.
     */
    public EventCategory getCategoryWithColor2() {
        // Checked first, so a database without the colour column gives null without running a
        // failing query.
        if (!SqliteDB.hasField("event_category", "event_category.background_color"))
            return null;

        try {
            // Only NULL colours are left out here. An empty colour still matches, unlike the <>''
            // condition in the list queries.
            Cursor cursor = ModelDatabase.getDatabaseWrapper().rawQueryWithArgs(
                    "SELECT event_category.serial" +
                            " FROM event_category" +
                            " JOIN event_event_category_links ON event_category = event_category.serial" +
                            " WHERE event = ?1 AND event_category.background_color IS NOT NULL LIMIT 1",
                    new String[]{String.valueOf(getSerial())});

            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    return new EventCategory(cursor.getInt(0));
                }
            } finally {
                cursor.close();
            }
        } catch (Throwable t) {
            Logger.logInfo("Event", "getCategoryWithColor()", t);
        }

        return null;
    }

    public String getTimeDisplay() {
        // A missing time_display column reads as empty, and getDisplayTime treats that as no
        // display text.
        if (!SqliteDB.fieldExists(ModelDatabase.getDatabaseWrapper(), "event", "time_display"))
            return "";

        return this.getColumnOrDefault("time_display", "");
    }

    /**
     * Returns -1 when either date is missing. Otherwise the value can be negative if the stop time
     * precedes the start.
     */
    public long getDurationMillis() {
        Date endDate = getEndDate();
        Date startDate = getStartDate();
        if (endDate == null || startDate == null)
            return -1;

        return endDate.getTime() - startDate.getTime();
    }

    public Date getStartDate() {
        ensureHydrated();
        return this.startTime;
    }

    public Date getEndDate() {
        ensureHydrated();
        return this.endTime;
    }

    public String getGroupEvent() {
        ensureHydrated();
        return this.groupEvent;
    }

    /**
     * Unless detail view is forced, an event whose type has no speakers publishes its event type
     * instead of itself.
     */
    @Override
    public void publishChange() {
        if (AppConfig.isForceDetailEventView()) {
            super.publishChange();
            return;
        }
        long eventTypeSerial = getEventTypeIdOf(this.serial);
        if (ContentEntity.hasSpeakers(serial, eventTypeSerial)) {
            super.publishChange();
        } else {
            new EventType(eventTypeSerial).publishChange();
        }
    }

    public int getTopFilterRefId() {
        ensureHydrated();
        return this.topFilterRef;
    }

    public long getVenueId() {
        ensureHydrated();
        return venueId;
    }

    @Override
    protected void hydrate2() {
        // The shared statement is created on first use, then loads this object's row by serial
        // through ?1.
        this.prepareDetailStatement();
        Event.detailStatement.loadObject(this);
    }

    @Override
    public String getOriginalSerial() {
        ensureHydrated();
        return this.originalSerial;
    }

    @Override
    protected String replaceToken(Context context, String arg,
                                  Map<String, String> params, String match, String columnName, boolean encodeForUrl) {
        // Only start_time_and_date_display is handled here, using describeStart's relative text.
        // Every other column goes to the base class.
        if (columnName.equals("start_time_and_date_display")) {
            return arg.replace(match, describeStart());
        } else {
            return super.replaceToken(context, arg, params, match, columnName, encodeForUrl);
        }
    }

    @Override
    protected String replaceColumnToken(String arg, Map<String, String> params, String match,
                                        String arg1, String tableName, String columnName, boolean encodeForUrl) {

        // Venue tokens are read from the event's linked venue
        if (tableName.equals("venue")) {
            // Venue columns come from a Venue built on this event's venue id, and reading that id
            // hydrates this event first.
            long id = getVenueId();
            String value = new Venue(id).getColumn(columnName);
            if (encodeForUrl) {
                try {
                    // URLEncoder turns spaces into +. UTF-8 is a charset every Java runtime must
                    // support, and if an exception does occur the raw value is used.
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    Logger.logInfo("Event", "parseMatch", ex);
                }
            }
            return arg.replace(match, value);
        }

        else {
            return super.replaceColumnToken(arg, params, match, arg1, tableName, columnName, encodeForUrl);
        }
    }

    public boolean isTbaFlag() {
        ensureHydrated();
        return this.isTba;
    }

    /**
     * Added and removed differ only in the last TimedItem argument, 0 versus 1.
     */
    public void onFavoriteAdded(Context context) {
        // The item carries the current time and this event. TaskRunner runs it with 0 and null as
        // its other arguments.
        TimedItem item = new TimedItem<>(new Date(), this, 0);
        new TaskRunner().execute(item, 0, null);
    }

    public void onFavoriteRemoved(Context context) {
        TimedItem item = new TimedItem<>(new Date(), this, 1);
        new TaskRunner().execute(item, 0, null);
    }

    /** Opens this session's detail screen. */
    public void openDetails() {
        app.util.ActionRouter.routeDefault(new analytics.Nav(this));
    }

    public SqlCursorLoader queryChildEvents(Context context) {
        SqlQuery query = new SqlQuery();

        String allowedTable = "Allowed";
        boolean allowedExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), allowedTable);

        String allowedSelect = allowedExists ? ", allowed" : "";

        // Uses the same projection as queryEvents, so readers can use the same column indexes.
        query.appendSql("SELECT DISTINCT " + projection().toCsv() + allowedSelect + " FROM event");
        // An inner join, so only events linked as children of this one appear.
        query.appendSql(" JOIN event_event_links ON event_event_links.event_child = event.serial");

        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        if (allowedExists)
            query.appendSql(" LEFT JOIN " + allowedTable + " ON id = event.serial AND type = 'event'");

        // This is the only placeholder, and it is bound to this event's serial. Because of it, the
        // allowed filter below always follows a WHERE.
        query.appendSql(" WHERE event_event_links.event_parent = ?");
        query.addArg(Long.toString(getSerial()));

        if (allowedExists)
            query.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");

        query.appendSql(" GROUP BY event.serial");
        // Children sort by start time, then by their own sort_order.
        query.appendSql(" ORDER BY event.time_start , event.sort_order");

        return new SqlCursorLoader(context, query);
    }

    /**
     * A null event name falls back to the event type's name, which is then cached on this object.
     */
    @Override
    public String name() {
        ensureHydrated();
        String title = this.name;
        if (title == null) {
            EventType type = new EventType(this.getEventTypeIdValue());
            title = type.name();
            this.name = title;
        }
        return title;
    }

    /**
     * An empty picture URL is replaced, once, by the event type's big picture. The looked-up value
     * is cached even if it is null.
     */
    @Override
    public String getPictureUrl() {
        if (TextUtils.isEmpty(pictureUrl)) {
            // The serial is written into the SQL as a number.
            String query =
                    "SELECT et.picture_big_url " +
                            " FROM event AS e" +
                            " LEFT JOIN event_type AS et ON e.event_type = et.serial" +
                            " WHERE e.serial = " + getSerial();
            return pictureUrl = getStringValue(query, null);
        }
        return pictureUrl;
    }

    @Override
    public String getUrlPrefix() {
        return "e";
    }

    /** The short type code of an event ("e", its url prefix), sent as the type of proxy registrations. */
    public String getTypeShort() {
        return getUrlPrefix();
    }

    @Override
    public String getTypeName() {
        return "event";
    }

    private void prepareDetailStatement() {
        // Built only once, and every Event object shares this loader, so its query must not depend
        // on any instance's state.
        if (detailStatement != null) {
            return;
        }

        // The SELECT order here is a contract with bindCursor below, which reads columns by
        // position. Adding, removing or reordering a column means updating the index sequence
        // there too.
        String query = "SELECT e.name, e.time_start, e.time_stop, e.event_type, e.venue, "
                + "COALESCE( CASE e.picture_url WHEN '' THEN null ELSE e.picture_url END, "
                + "et.picture_url ), e.top_filter_ref, e.show_whatson,"
                + SqliteDB.selectColumn("event", "favoritable", "1", "e.favoritable") + ","
                + " e.registration_requirement,"
                + SqliteDB.selectColumn("event", "is_tba", "0", "is_tba")
                + ", e.group_event, e.picture_big_url, e.original_serial, e.details_display_type"
                + " FROM event AS e"
                + " LEFT JOIN event_type AS et ON e.event_type = et.serial"
                + " WHERE e.serial = ?1";

        detailStatement = new DataObject.CursorLoader(query) {

            @Override
            protected void bindCursor(DataObject obj, Cursor cursor) throws SQLException {

                Event entity = (Event) obj;
                // Column positions follow the SELECT: 0 name, 1 start, 2 stop, 3 event_type, 4
                // venue, 5 picture, 6 top_filter_ref, 7 show_whatson, 8 favoritable, 9
                // registration_requirement, 10 is_tba, 11 group_event, 12 picture_big_url, 13
                // original_serial, 14 details_display_type.
                int coloumIndex = 0;

                entity.name = SqliteDB.getStringOrDefault(cursor, coloumIndex++, null);

                entity.startTime = SqliteDB.getDate(cursor, coloumIndex++);
                entity.endTime = SqliteDB.getDate(cursor, coloumIndex++);
                // getInt reads a NULL event_type as 0. That is the unset value, which
                // getEventTypeIdValue later fills from the links table.
                entity.eventTypeId = cursor.getInt(coloumIndex++);
                entity.venueId = cursor.getInt(coloumIndex++);
                // The sixth column is the event picture, falling back to the event type picture
                // when it is empty. It is stored as link, and pictureUrl is filled from
                // picture_big_url further down.
                entity.link = SqliteDB.getStringOrDefault(cursor, coloumIndex++, null);

                entity.topFilterRef = cursor.getInt(coloumIndex++);

                // Only exactly 1 counts as true; 0, 2 or NULL all give false.
                entity.showWhatson = cursor.getInt(coloumIndex++) == 1;
                // Only a favoritable value of exactly "0" makes the entity invalid. NULL and any
                // other value leave it valid.
                entity.valid = !TextUtils.equals(cursor.getString(coloumIndex++), "0");
                entity.registrationRequirement = HashUtil.parseIntOrDefault(cursor.getString(coloumIndex++), 0);
                entity.isTba = cursor.getInt(coloumIndex++) == 1;
                entity.groupEvent = cursor.getString(coloumIndex++);
                // This is picture_big_url. getPictureUrl replaces it with the event type's big
                // picture when it is empty.
                entity.pictureUrl = cursor.getString(coloumIndex++);

                entity.originalSerial = cursor.getString(coloumIndex++);
                // If details_display_type is NULL, the alias stays "e".
                entity.alias = SqliteDB.getStringOrDefault(cursor, coloumIndex++, "e");
            }
        };
    }

    /**
     * Detail rows for this event, plus every event sharing its non-empty group_event. The
     * arguments are bound in the order serial, then group event.
     */
    private SqlQuery buildDetailQuery(Context context) {

        SqlQuery query = new SqlQuery();

        String allowedTable = "Allowed";
        boolean allowedExists = SqliteDB.tableExistsCached(ModelDatabase.getDatabaseWrapper(), allowedTable);

        String allowedSelect = allowedExists ? ", allowed" : "";

        query.appendSql("SELECT DISTINCT " + projection().toCsv() + allowedSelect + " FROM event");

        if (allowedExists)
            query.appendSql(" LEFT JOIN " + allowedTable + " ON id = event.serial AND type = 'event'");

        query.appendSql(" LEFT JOIN venue ON event.venue = venue.serial");
        query.appendSql(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

        if (AppConfig.isCategoryColorInScheduleEnabled()) {
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");
            if (AppConfig.isCategoryColorInScheduleAllowLeftJoin())
                query.appendSql(" LEFT");
            query.appendSql(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category AND main_event_category.background_color<>''");
        }

        // The bracket opened here closes after the optional group clause.
        query.appendSql(" WHERE (event.serial = ?");

        query.addArg(Long.toString(getSerial()));

        // Reading groupEvent hydrates this event first. Example: with group_event "A", the args
        // are the serial and then "A". Every event whose group_event is A comes back beside this
        // one, sorted by start.
        String groupEvent = getGroupEvent();
        if (!TextUtils.isEmpty(groupEvent)) {
            // SQL AND binds tighter than OR, so this OR clause is kept in parentheses with the
            // serial condition, and the allowed condition after it governs both.
            query.appendSql(" OR event.group_event = ?");
            query.addArg(groupEvent);
        }
        query.appendSql(")");
        if (allowedExists)
            query.appendSql(" AND (allowed != " + VisibilityState.invisible.getColumnValue() + " OR allowed IS NULL)");

        query.appendSql(" GROUP BY event.serial");
        query.appendSql(" ORDER BY event.time_start");

        return query;
    }

    /**
     * The only placeholder is the event serial. Its argument is added at the end, which is fine
     * while no other "?" is appended.
     */
    public SqlQuery buildTypesQuery(boolean filtered) {
        SqlQuery query = new SqlQuery();
        query.appendSql("SELECT DISTINCT " + getEntityProjection().toCsv() + " FROM event_type");
        query.appendSql(" JOIN event_event_type_links ON event_type.serial=event_event_type_links.event_type");
        query.appendSql(" LEFT JOIN entity ON event_event_type_links.entity_ref=entity.serial AND event_event_type_links.event_type=event_type.serial");
        query.appendSql(" LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type");
        query.appendSql(" LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category");
        query.appendSql(" WHERE event_event_type_links.event = ? ");

        // The configured display types take precedence. The entity-name filter applies only when
        // no display type is configured.
        if (filtered) {
            String eventTypeDetailsDisplayType = AppConfig.getFeedbackEventTypeLinkObjTypes();
            // The value is split on commas without trimming. "keynote,panel" gives IN ('keynote',
            // 'panel'), but "keynote, panel" keeps the leading space in ' panel'.
            String[] detailsDisplayTypes = TextUtils.isEmpty(eventTypeDetailsDisplayType) ? null : eventTypeDetailsDisplayType.split(",");
            if (detailsDisplayTypes == null || detailsDisplayTypes.length == 0) {
                String eventTypeEntities = AppConfig.getFeedbackEventTypeLinkEntities();
                String[] entities = TextUtils.isEmpty(eventTypeEntities) ? null : eventTypeEntities.split(",");
                if (entities != null && entities.length != 0) {
                    query.appendSql(" AND entity.name IN (" + quoteJoin(entities) + ") ");
                }
            } else {
                query.appendSql(" AND event_type.details_display_type IN (" + quoteJoin(detailsDisplayTypes) + ") ");
            }
        }

        // Gives one row per event type, however many links, entities or categories it joins to.
        query.appendSql(" GROUP BY event_type.serial");
        // Sorts by type category, then group name, then entity order and entity name. After that
        // come the type's own order and names, with the names compared case-insensitively.
        query.appendSql(" ORDER BY event_type_category.sort_order, event_type_event_type_category_links.group_name, entity.sort_order, entity_name, event_type.sort_order, event_type.name_last COLLATE NOCASE, event_type.name COLLATE NOCASE");
        query.addArg(Long.toString(getSerial()));
        return query;
    }

    /**
     * An eventTypeId of 0 is taken as unset. The first event_type link is then loaded and cached,
     * and a missing link keeps it at 0.
     */
    public int getEventTypeIdValue() {
        ensureHydrated();
        if (this.eventTypeId == 0) {
            // The serial is written into the SQL. 0 is the fallback when no link row exists.
            this.eventTypeId = getIntOption("SELECT event_type FROM " + "event_event_type_links " + "WHERE event=" + getSerial(), 0);
        }
        return this.eventTypeId;
    }

    @Override
    public String getAdditionalInfo() {
        return "/event";
    }

    @Override
    public String getDetailsDisplayType() {
        ensureHydrated();
        // Hydrates first, so the result is details_display_type or "e".
        return this.alias;
    }

    /**
     * Returns false if any of the four times is null. Boundaries count, so an event ending exactly
     * when the other starts still overlaps.
     */
    public boolean overlapsWith(Event event2) {
        // The fields are read directly without hydrating, so an event that was never loaded gives
        // false.
        if (   event2.startTime == null
            || event2.endTime == null
            || this.startTime == null
            || this.endTime == null)
        {
            return false;
        }

        boolean overlaps = false;

        // This event starts at or after the other event's start, and at or before the other event ends
        if (this.isOnOrAfter(event2.startTime, this.startTime) && this.isOnOrBefore(this.startTime, event2.endTime)) {
            overlaps = true;
        }

        // The other event starts at or after this one's start, and at or before this one ends
        if (this.isOnOrAfter(this.startTime, event2.startTime) && this.isOnOrBefore(event2.startTime, this.endTime)) {
            overlaps = true;
        }

        return overlaps;
    }
}
