/*
 * Builds SQL for discover screens with their containers and for screen-container link rows, then
 * turns result cursors into DTOs. A caller builds a query with buildScreenQuery or
 * buildLinksQuery, runs it elsewhere, and passes the cursor to readScreen or readSequenceId.
 * mapRow reads columns by position, so COLUMNS and its indices must change together. These methods
 * only advance the cursor and neither open nor close it.
 */
package app.discover3

import android.database.Cursor
import app.util.SqlQuery
import com.pritelor.library.feature.discover.data.local.sql.DiscoverContainerTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverLinksTable
import com.pritelor.library.feature.discover.data.local.sql.DiscoverScreenTable
import discover2.DiscoverActionDTO
import discover2.DiscoverContainerDTO
import discover2.DiscoverImageDTO
import discover2.DiscoverScreenDTO

class DiscoverQueries {

    companion object {

        /**
         * Positions matter: 0 to 2 are screen fields and 3 is the container id, renamed
         * discover_container so its result name differs from the screen's id. 4 to 20 are
         * container fields in the order mapRow indexes them, for example 17 to 19 for the image.
         */
        @JvmStatic
        private val COLUMNS = arrayOf(
            "${DiscoverScreenTable.qualifiedColumn("id")}",
            "${DiscoverScreenTable.qualifiedColumn("name")}",
            "${DiscoverScreenTable.qualifiedColumn("start_time")}",
            "${DiscoverContainerTable.qualifiedColumn("id")} AS discover_container",
            "${DiscoverContainerTable.qualifiedColumn("type")}",
            "${DiscoverContainerTable.qualifiedColumn("title")}",
            "${DiscoverContainerTable.qualifiedColumn("subtitle")}",
            "${DiscoverContainerTable.qualifiedColumn("sort_order")}",
            "${DiscoverContainerTable.qualifiedColumn("max_visible_count")}",
            "${DiscoverContainerTable.qualifiedColumn("object_type")}",
            "${DiscoverContainerTable.qualifiedColumn("object_subtype")}",
            "${DiscoverContainerTable.qualifiedColumn("details_display_type")}",
            "${DiscoverContainerTable.qualifiedColumn("source")}",
            "${DiscoverContainerTable.qualifiedColumn("time_frame")}",
            "${DiscoverContainerTable.qualifiedColumn("background_color")}",
            "${DiscoverContainerTable.qualifiedColumn("action_title")}",
            "${DiscoverContainerTable.qualifiedColumn("action_link")}",
            "${DiscoverContainerTable.qualifiedColumn("image_url")}",
            "${DiscoverContainerTable.qualifiedColumn("image_width")}",
            "${DiscoverContainerTable.qualifiedColumn("image_height")}",
            "${DiscoverContainerTable.qualifiedColumn("list_id")}"
        )

        @JvmStatic
        private val SCREEN_ID_CONDITION = "${DiscoverScreenTable.qualifiedColumn("id")} = ?"

        /**
         * Sorting by screen id first keeps all rows of one screen adjacent, which readScreen needs
         * for grouping; within a screen, containers follow sort_order compared case-insensitively.
         */
        @JvmStatic
        private val ORDER_BY = "${DiscoverScreenTable.qualifiedColumn("id")}, ${DiscoverContainerTable.qualifiedColumn("sort_order")} COLLATE NOCASE"

        /**
         * LEFT JOINs keep a screen that has no links, giving one row whose container columns are
         * NULL.
         */
        @JvmStatic
        private val SCREEN_JOIN = "LEFT JOIN local_discover_screen_container_links_v1 ON " +
            "${DiscoverScreenTable.qualifiedColumn("id")} = ${DiscoverLinksTable.qualifiedColumn("discover_screen")}"

        @JvmStatic
        private val CONTAINER_JOIN = "LEFT JOIN local_discover_container_v1 ON " +
            "${DiscoverContainerTable.qualifiedColumn("id")} = ${DiscoverLinksTable.qualifiedColumn("discover_container")}"

        @JvmStatic
        private val SCREEN_SOURCE = "local_discover_screen_v1 $SCREEN_JOIN $CONTAINER_JOIN"

        @JvmStatic
        private val LINK_SEQUENCE_CONDITION = "${DiscoverLinksTable.qualifiedColumn("discover_sequence")} = ?"

        @JvmStatic
        private val LINKS_SCREEN_JOIN = "LEFT JOIN local_discover_screen_v1 ON " +
            "${DiscoverLinksTable.qualifiedColumn("discover_screen")} = ${DiscoverScreenTable.qualifiedColumn("id")} "

        /**
         * Joins each link row to its screen row, and a LEFT JOIN keeps links that have no matching
         * screen.
         */
        @JvmStatic
        private val LINKS_SOURCE = "local_discover_screen_container_links_v1 $LINKS_SCREEN_JOIN"
    }

    /**
     * Nullable columns are checked with isNull and become null, while the container id, type,
     * title and sort order are read directly.
     */
    private fun mapRow(cursor: Cursor): DiscoverContainerDTO {
        val imageUrl = if (cursor.isNull(17)) null else cursor.getString(17)
        val image = if (imageUrl != null) {
            DiscoverImageDTO(cursor.getString(17), cursor.getInt(18), cursor.getInt(19))
        } else {
            null
        }
        val actionTitle = if (cursor.isNull(15)) null else cursor.getString(15)
        val actionLink = if (cursor.isNull(16)) null else cursor.getString(16)
        // An action exists when either its title or its link is present, and the missing half
        // becomes an empty string: title "More" with a NULL link gives DiscoverActionDTO("More",
        // "").
        val action = if (actionTitle != null || actionLink != null) {
            DiscoverActionDTO(actionTitle ?: "", actionLink ?: "")
        } else {
            null
        }
        // Arguments are positional and follow the DTO constructor, not the column list: sort_order
        // from index 7 comes third and background_color from index 14 comes sixth.
        return DiscoverContainerDTO(
            cursor.getString(3),
            cursor.getString(4),
            cursor.getInt(7),
            cursor.getString(5),
            if (cursor.isNull(6)) null else cursor.getString(6),
            if (cursor.isNull(14)) null else cursor.getString(14),
            if (cursor.isNull(8)) null else cursor.getInt(8),
            if (cursor.isNull(9)) null else cursor.getString(9),
            if (cursor.isNull(10)) null else cursor.getString(10),
            if (cursor.isNull(11)) null else cursor.getString(11),
            if (cursor.isNull(12)) null else cursor.getString(12),
            if (cursor.isNull(13)) null else cursor.getString(13),
            action,
            image,
            if (cursor.isNull(20)) null else cursor.getString(20)
        )
    }

    fun buildScreenQuery(id: String?): SqlQuery {
        val builder = SqlQuery.Builder()
            .table(SCREEN_SOURCE)
            .columns(*COLUMNS)
            .orderBy(ORDER_BY)
        // A null or empty id adds no WHERE clause, so every screen is returned; otherwise the id
        // is passed as the argument for the ? placeholder.
        if (!id.isNullOrEmpty()) {
            builder.whereWithArgs(SCREEN_ID_CONDITION, id)
        }
        return builder.build()
    }

    fun buildLinksQuery(sequenceId: String?): SqlQuery {
        val builder = SqlQuery.Builder()
            .table(LINKS_SOURCE)
            .columns(*DiscoverLinksTable.columns)
        if (!sequenceId.isNullOrEmpty()) {
            builder.whereWithArgs(LINK_SEQUENCE_CONDITION, sequenceId)
        }
        return builder.build()
    }

    /**
     * Returns the first column of the last row read, or an empty string when the cursor has no
     * rows left; earlier values are overwritten.
     */
    fun readSequenceId(cursor: Cursor): String {
        var sequenceId = ""
        while (cursor.moveToNext()) {
            sequenceId = cursor.getString(0)
        }
        return sequenceId
    }

    // Rows are grouped by screen id; each row with a container contributes one container.
    fun readScreen(cursor: Cursor): DiscoverScreenDTO? {
        var screen: DiscoverScreenDTO? = null
        var currentId: String? = null
        var name: String? = null
        var startTime: String? = null
        var containers = mutableListOf<DiscoverContainerDTO>()
        while (cursor.moveToNext()) {
            val id = cursor.getString(0)
            // Only the first row read sets name and start time; every later row just adds its
            // container.
            if (currentId == null) {
                name = cursor.getString(1)
                startTime = cursor.getString(2)
                currentId = id
            } else if (currentId != id) {
                screen = DiscoverScreenDTO(
                    currentId,
                    name ?: "",
                    startTime ?: "",
                    containers
                )
                containers = mutableListOf()
                currentId = id
            }
            // A screen row without a container has NULL in column 3 and adds no container.
            if (!cursor.isNull(3)) containers.add(mapRow(cursor))
        }
        // With no rows, currentId stays null and null is returned; otherwise the group still open
        // at the end becomes the result, replacing any DTO built on an id change.
        screen = if (currentId == null) screen else DiscoverScreenDTO(
            currentId,
            name ?: "",
            startTime ?: "",
            containers
        )
        return screen
    }
}
