package app.discover.state2

import app.util.SqliteDB

/**
 * Extension function to check if a particular column exists on a sqlite table.
 */
fun SqliteDB.columnExists(tableName: String, columnName: String): Boolean =
    try {
        // LIMIT 0,1 fetches at most one row, so an empty table still succeeds.
        rawQuery("SELECT $columnName FROM $tableName LIMIT 0,1")
        true
    } catch(e: Exception) {
        // Any failure, including a missing table, counts as the column being absent.
        false
    }
