/*
 * Defines the local discover-screen table, keyed by a required text id with optional start_time
 * and name, plus a statement that adds the start_time column.
 */
package com.pritelor.library.feature.discover.data.local.sql

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

internal object DiscoverScreenTable : TableSchema {

    private const val TABLE_NAME = "local_discover_screen_v1"
    private const val VERSION = 1

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    /**
     * Returns null for every version, so no upgrade statements are given.
     */
    override fun upgradeSql(version: Int): List<String>? = null

    /**
     * For example, "id" becomes "local_discover_screen_v1.id".
     */
    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    val createTableSql = """
        CREATE TABLE $TABLE_NAME (
            id TEXT NOT NULL,
            start_time TEXT,
            name TEXT,
            PRIMARY KEY(id)
        );
        """.toSingleLine()

    val alterTableSql = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN start_time TEXT
        """.toSingleLine()
}
