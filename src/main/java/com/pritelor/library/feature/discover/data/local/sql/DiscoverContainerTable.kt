/*
 * Declares the SQL schema for the local discover-container table through the TableSchema methods:
 * its name, its version and its create statement, plus a statement that adds the list_id column.
 */
package com.pritelor.library.feature.discover.data.local.sql

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

internal object DiscoverContainerTable : TableSchema {

    /**
     * The foreign keys in DiscoverLinksTable and JourneyActivityLinksTable name this table
     * literally, so renaming it means editing those strings too.
     */
    private const val TABLE_NAME = "local_discover_container_v1"
    private const val VERSION = 1

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    /**
     * Returns null for every version, so this table supplies no upgrade statements.
     */
    override fun upgradeSql(version: Int): List<String>? = null

    /**
     * Prefixes a column with the table name, e.g. "id" becomes "local_discover_container_v1.id",
     * for queries that join tables sharing column names.
     */
    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    /**
     * Only id is required; because list_id is UNIQUE, inserting a second row with the same
     * non-null list_id fails.
     */
    val createTableSql = """
        CREATE TABLE $TABLE_NAME (
            id TEXT NOT NULL,
            type TEXT NOT NULL,
            title TEXT,
            subtitle TEXT,
            sort_order INTEGER,
            max_visible_count INTEGER,
            object_type TEXT,
            object_subtype TEXT,
            details_display_type TEXT,
            source TEXT,
            time_frame TEXT,
            background_color TEXT,
            action_title TEXT,
            action_link TEXT,
            image_url TEXT,
            image_width INTEGER,
            image_height INTEGER,
            list_id TEXT UNIQUE,
            PRIMARY KEY(id)
        );
        """.toSingleLine()

    val alterTableSql = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN list_id TEXT
        """.toSingleLine()
}
