/*
 * Builds SqlQuery objects that read activities joined to their list links and status links, and
 * turns the returned cursors into DTOs. The two activity queries share fromClause and projection,
 * and parseActivities reads that projection by position, so either query's cursor must be parsed
 * with it. buildStatusLinksQuery pairs with parseStatusLinks in the same way. The only shared
 * state is the constant SQL text in the companion object.
 */
package zalvanor.query

import android.database.Cursor
import app.util.SqlQuery
import zalvanor.model.ActivityActionDTO
import zalvanor.model.parseStatus
import zalvanor.model.JourneyActivityDTO
import zalvanor.model.JourneyActivityStatusDTO
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityStatusLinksTable
import com.pritelor.library.feature.discover.data.local.sql.zalvanor.JourneyActivityTable
import java.time.ZonedDateTime

/**
 * Builds SQL queries for attendee journey activities and parses the resulting cursors.
 */
class JourneyActivityQueries {

    /**
     * Without a listId every activity is returned, and the LEFT JOIN on the links table can repeat
     * an activity once per list it belongs to.
     */
    fun buildActivitiesQuery(limit: Int?, listId: String?): SqlQuery {
        // With the links join and no list filter, an activity linked to two lists comes back as
        // two rows, and parseActivities makes two equal DTOs from them.
        val builder = SqlQuery.Builder()
            .table(fromClause)
            .columns(*projection)
            .orderBy(sortOrder)

        // A null limit leaves the row count unbounded.
        if (limit != null) builder.limit(limit)
        // Null and empty listId are treated alike: no list filter is applied.
        if (!listId.isNullOrEmpty()) builder.whereWithArgs(listSelection, listId)

        return builder.build()
    }

    /**
     * No ORDER BY or LIMIT is set here, so when the id filter is dropped the row order is whatever
     * SQLite returns.
     */
    fun buildActivityByIdQuery(activityId: String?): SqlQuery {
        val builder = SqlQuery.Builder()
            .table(fromClause)
            .columns(*projection)

        // With a null or empty id the WHERE is dropped and every activity row comes back, so
        // callers cannot rely on getting at most one row.
        if (!activityId.isNullOrEmpty()) builder.whereWithArgs(idSelection, activityId)

        return builder.build()
    }

    /**
     * The status-links table columns are selected, and 0 is bound to isSyncedCondition, so only
     * rows that match the condition with 0 are returned.
     */
    fun buildStatusLinksQuery(): SqlQuery {
        return SqlQuery.Builder()
            .table("local_discover_attendee_journey_activity_status_links_v1")
            .columns(*JourneyActivityStatusLinksTable.columns)
            .whereWithArgs(JourneyActivityStatusLinksTable.isSyncedCondition, 0)
            .build()
    }

    // Column indices follow the order of projection.
    fun parseActivities(cursor: Cursor): List<JourneyActivityDTO> {
        // The cursor is read from its current position and is left open, so closing it stays with
        // the caller.
        val result = mutableListOf<JourneyActivityDTO>()
        while (cursor.moveToNext()) {
            // Blank or null times become null instead of reaching ZonedDateTime.parse, which would
            // throw; non-blank text must carry a zone or offset, e.g. "2024-01-01T10:00Z".
            val startTimeRaw = cursor.getString(4)
            // Index 10 is the status-links column from the LEFT JOIN, so it can be null for an
            // activity that has no status row. It goes to parseStatus as it is.
            val stopTimeRaw = cursor.getString(5)
            result.add(
                JourneyActivityDTO(
                    id = cursor.getString(0),
                    title = cursor.getString(1),
                    subtitle = cursor.getString(2),
                    sortOrder = cursor.getInt(3),
                    startTime = if (startTimeRaw.isNullOrEmpty()) null else ZonedDateTime.parse(startTimeRaw),
                    stopTime = if (stopTimeRaw.isNullOrEmpty()) null else ZonedDateTime.parse(stopTimeRaw),
                    description = cursor.getString(6),
                    pictureUrl = cursor.getString(7),
                    action = ActivityActionDTO(
                        title = cursor.getString(8),
                        link = cursor.getString(9)
                    ),
                    statusDTO = parseStatus(cursor.getString(10))
                )
            )
        }
        return result
    }

    /**
     * This assumes the first two entries of JourneyActivityStatusLinksTable.columns are the
     * activity id and the status, because they are read by index 0 and 1.
     */
    fun parseStatusLinks(cursor: Cursor): List<JourneyActivityStatusDTO> {
        val statuses = mutableListOf<JourneyActivityStatusDTO>()
        while (cursor.moveToNext()) {
            statuses.add(
                JourneyActivityStatusDTO(
                    activityId = cursor.getString(0),
                    status = cursor.getString(1)
                )
            )
        }
        return statuses
    }

    /**
     * These strings are built once and shared by every query the class builds.
     */
    companion object {
        /**
         * Order is load-bearing: parseActivities reads these by index 0 to 10, so any insert or
         * reorder here must be mirrored there.
         */
        private val projection = arrayOf(
            JourneyActivityTable.qualifiedColumn("id"),
            JourneyActivityTable.qualifiedColumn("title"),
            JourneyActivityTable.qualifiedColumn("subtitle"),
            JourneyActivityTable.qualifiedColumn("sort_order"),
            JourneyActivityTable.qualifiedColumn("start_time"),
            JourneyActivityTable.qualifiedColumn("stop_time"),
            JourneyActivityTable.qualifiedColumn("description"),
            JourneyActivityTable.qualifiedColumn("picture_url"),
            JourneyActivityTable.qualifiedColumn("action_title"),
            JourneyActivityTable.qualifiedColumn("action_link"),
            JourneyActivityStatusLinksTable.qualifiedColumn("status")
        )

        /**
         * Required so listSelection can refer to the links table's list_id.
         */
        private val linksJoin =
            "LEFT JOIN local_discover_attendee_journey_activity_links_v1 ON ${JourneyActivityLinksTable.qualifiedColumn("activity_id")} = ${JourneyActivityTable.qualifiedColumn(
                "id"
            )}"

        /**
         * An activity with several status-link rows appears once per row, so the parsed list can
         * hold it several times with different statuses.
         */
        private val statusJoin =
            "LEFT JOIN local_discover_attendee_journey_activity_status_links_v1 ON ${JourneyActivityTable.qualifiedColumn(
                "id"
            )} = ${JourneyActivityStatusLinksTable.qualifiedColumn("activity_id")}"

        /**
         * The placeholder is bound through whereWithArgs and never concatenated. The column is
         * qualified because the joined tables also carry activity ids.
         */
        private val idSelection = "${JourneyActivityTable.qualifiedColumn("id")} = ?"
        /**
         * Both joins are LEFT joins, so activities with no list link or no status still appear,
         * with null columns from those tables.
         */
        private val fromClause = "local_discover_attendee_journey_activity_v1 $linksJoin $statusJoin "
        /**
         * A WHERE condition on the left-joined links table drops activities that have no link to
         * the given list, so the filtered query acts like an inner join.
         */
        private val listSelection =
            "${JourneyActivityLinksTable.qualifiedColumn("list_id")} = ?"
        /**
         * Rows are ordered by the activity table's own sort_order, qualified so the name stays
         * unambiguous across the joins.
         */
        private val sortOrder = JourneyActivityTable.qualifiedColumn("sort_order")
    }
}
