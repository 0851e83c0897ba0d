package app.database2

import app.database.schema.GeneratedDatabase
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransactionWithoutReturn

interface Database : AutoCloseable, GeneratedDatabase, Transacter {
    val path: String?
    val currentVersion: DatabaseVersion
    val writableVersion: DatabaseVersion
    val displayName: String
    /**
     * Defaults to null, so implementations need not supply extra data.
     */
    val optionalData: Any? get() = null

    // Runs the body inside a transaction, handing it this database and the transaction
    fun runInTransaction(body: GeneratedDatabase.(TransactionWithoutReturn) -> Unit) = transaction { body(this@Database, this) }

    /**
     * Versions are comparable, so the current and writable versions can be ordered.
     */
    interface DatabaseVersion : Comparable<DatabaseVersion>
}
