/*
 * Describes a table that holds the status of each journey activity and whether it has been synced.
 * It exposes the column names, a read projection and a parameterized is_synced filter for queries.
 */
package com.pritelor.library.feature.discover.data.local.sql.zalvanor

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

internal object JourneyActivityStatusLinksTable : TableSchema {

    private const val TABLE_NAME = "local_discover_attendee_journey_activity_status_links_v1"
    private const val VERSION = 1

    /**
     * These constants feed both the CREATE statement and the queries, so renaming one changes both
     * together.
     */
    const val ACTIVITY_ID_COLUMN = "activity_id"
    const val STATUS_COLUMN = "status"
    const val IS_SYNCED_COLUMN = "is_synced"

    /**
     * This projection leaves out is_synced. Callers that need it have to filter with
     * isSyncedCondition instead of reading the column.
     */
    val columns = arrayOf(
        qualifiedColumn(ACTIVITY_ID_COLUMN),
        qualifiedColumn(STATUS_COLUMN),
    )

    /**
     * The caller binds the ?; binding 0 matches rows whose is_synced still holds the default that
     * a new row gets.
     */
    val isSyncedCondition: String = qualifiedColumn(IS_SYNCED_COLUMN) + " = ?"

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    override fun upgradeSql(version: Int): List<String>? = null

    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    /**
     * Each activity has at most one status row. A new row starts as 'incomplete' and unsynced,
     * with is_synced stored as 0 or 1 because the column is an INTEGER.
     */
    val createTableSql = """
            CREATE TABLE $TABLE_NAME (
                $ACTIVITY_ID_COLUMN TEXT PRIMARY KEY,
                $STATUS_COLUMN TEXT DEFAULT 'incomplete',
                $IS_SYNCED_COLUMN INTEGER DEFAULT 0
            );
        """.toSingleLine()

    object Columns
}
