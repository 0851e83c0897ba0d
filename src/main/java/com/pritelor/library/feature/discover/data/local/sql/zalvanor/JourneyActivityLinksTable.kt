/*
 * Describes, through TableSchema, a table of activity_id and list_id pairs that links journey
 * activity rows to container lists, at version 1 with no upgrade statements.
 */
package com.pritelor.library.feature.discover.data.local.sql.zalvanor

import app.discover.state2.toSingleLine
import app.favorites.TableSchema

internal object JourneyActivityLinksTable : TableSchema {

    private const val TABLE_NAME = "local_discover_attendee_journey_activity_links_v1"
    private const val VERSION = 1
    /**
     * The condition ends in "= " with no placeholder, so the caller must append the value or a "?"
     * itself.
     */
    internal val listIdCondition
        get() = qualifiedColumn("list_id") + " = "

    override fun getTableName(): String = TABLE_NAME

    override fun getVersion(): Int = VERSION

    override fun createSql(): String = createTableSql

    /**
     * Returns null for any version, so this schema supplies no upgrade statements.
     */
    override fun upgradeSql(version: Int): List<String>? = null

    /**
     * Prefixes the table name, so list_id becomes
     * local_discover_attendee_journey_activity_links_v1.list_id. This keeps a condition
     * unambiguous when the query joins the container table, which also has a list_id.
     */
    fun qualifiedColumn(columnName: String) = "$TABLE_NAME.$columnName"

    /**
     * There is no primary key, so inserting the same activity and list pair twice stores two rows.
     * The list_id foreign key relies on the UNIQUE list_id in the container table.
     */
    val createTableSql = """
        CREATE TABLE $TABLE_NAME (
            activity_id TEXT NOT NULL,
            list_id TEXT NOT NULL,
            FOREIGN KEY (activity_id) 
            REFERENCES local_discover_attendee_journey_activity_v1 
            (id),
            FOREIGN KEY (list_id) 
            REFERENCES local_discover_container_v1 
            (list_id)
        );
        """.toSingleLine()

    object Columns
}
