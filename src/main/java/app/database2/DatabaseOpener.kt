/*
 * Single-method factory that opens a named database file, declared to throw DatabaseError.
 */
package app.database2

import app.database.error.DatabaseError
import java.io.File

fun interface DatabaseOpener {
    @Throws(DatabaseError::class)
    fun open(name: String, databaseFile: File): Database
}
