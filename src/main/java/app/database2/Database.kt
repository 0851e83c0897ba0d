package app.database2

import app.database.schema.GeneratedDatabase
import ft.c_2
import ft.f_2

interface Database : AutoCloseable, GeneratedDatabase, c_2 {
    val path: String
    val currentVersion: DatabaseVersion
    val writableVersion: DatabaseVersion
    val displayName: String
    /**
     * Defaults to null, so implementations need not supply extra data.
     */
    val optionalData: Any? get() = null

    // Runs the body inside a transaction, handing it this database and the transaction
    fun runInTransaction(body: GeneratedDatabase.(f_2) -> Unit) = transaction { body(this@Database, this) }

    /**
     * Versions are comparable, so the current and writable versions can be ordered.
     */
    interface DatabaseVersion : Comparable<DatabaseVersion>
}
