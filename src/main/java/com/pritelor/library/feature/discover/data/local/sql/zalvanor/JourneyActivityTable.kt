/*
 * Describes the table of journey activity details keyed by id, whose columns largely match the
 * fields of JourneyActivityApiResponse.
 */
package com.pritelor.library.feature.discover.data.local.sql.zalvanor

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

/**
 * Only id is NOT NULL here, so title and every other column accept null, even where the API field
 * is required.
 */
internal object JourneyActivityTable : TableSchema {

    private const val TABLE_NAME = "local_discover_attendee_journey_activity_v1"
    private const val VERSION = 1

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    override fun upgradeSql(version: Int): List<String>? = null

    /**
     * Gives table.column names for queries that join this table with the link table.
     */
    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    /**
     * Rows are reached from lists through JourneyActivityLinksTable. start_time and
     * stop_time are kept as TEXT, exactly as the API sends them.
     */
    val createTableSql = """
        CREATE TABLE $TABLE_NAME (
            id TEXT NOT NULL,
            title TEXT,
            subtitle TEXT,
            sort_order INTEGER,
            start_time TEXT,
            stop_time TEXT,
            description TEXT,
            picture_url TEXT,
            action_title TEXT,
            action_link TEXT,
            PRIMARY KEY(id)
        );
        """.toSingleLine()

    object Columns
}
