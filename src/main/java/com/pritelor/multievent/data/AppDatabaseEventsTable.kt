/*
 * Supplies the table name and the SQL that creates the events table.
 */
package com.pritelor.multievent.data

/**
 * The events table of the app database (app.db): one row per event of an app code, the event
 * itself kept as JSON.
 */
object AppDatabaseEventsTable {
    const val tableName = "events"

    /**
     * IF NOT EXISTS lets the statement run on every open without error; the (app_code, event_code)
     * key allows one row per pair.
     */
    fun createTableStatement(): String =
        "CREATE TABLE IF NOT EXISTS $tableName (" +
            "app_code TEXT NOT NULL, event_code TEXT NOT NULL, data TEXT NOT NULL, " +
            "private_code TEXT, private_codes TEXT, min_app_version TEXT, " +
            "PRIMARY KEY (app_code, event_code))"
}
