/*
 * Defines the link table that ties discover screens to their containers, with each link carrying a
 * sequence value; both ends reference the screen and container tables by their literal names.
 */
package com.pritelor.library.feature.discover.data.local.sql

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

internal object DiscoverLinksTable : TableSchema {

    private const val TABLE_NAME = "local_discover_screen_container_links_v1"
    private const val VERSION = 1

    const val DISCOVER_SCREEN_COLUMN = "discover_screen"
    const val DISCOVER_SEQUENCE_COLUMN = "discover_sequence"
    const val DISCOVER_CONTAINER_COLUMN = "discover_container"

    /**
     * Lists the three column names in the same order as in createTableSql.
     */
    val columns = arrayOf(
        DISCOVER_SCREEN_COLUMN,
        DISCOVER_SEQUENCE_COLUMN,
        DISCOVER_CONTAINER_COLUMN
    )

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    override fun upgradeSql(version: Int): List<String>? = null

    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    /**
     * The composite primary key lets a container appear on many screens but only once per screen,
     * so a repeated screen-container pair is rejected.
     */
    val createTableSql = """
        CREATE TABLE $TABLE_NAME (
            $DISCOVER_SCREEN_COLUMN TEXT REFERENCES local_discover_screen_v1(id),
            $DISCOVER_SEQUENCE_COLUMN TEXT,
            $DISCOVER_CONTAINER_COLUMN TEXT REFERENCES local_discover_container_v1(id),            
            PRIMARY KEY($DISCOVER_SCREEN_COLUMN, $DISCOVER_CONTAINER_COLUMN)
        );
        """.toSingleLine()

    val alterTableSql = """
        ALTER TABLE $TABLE_NAME
         ADD COLUMN $DISCOVER_SEQUENCE_COLUMN TEXT
        """.toSingleLine()
}
