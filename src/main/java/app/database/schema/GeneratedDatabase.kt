/*
 * Adds to SqlDriver a transactions property that rereads currentTransaction() on every access
 * instead of storing a value.
 */
package app.database.schema

import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlDriver

/**
 * The SQL surface of an opened event or attendee database: its driver (statements and queries)
 * and the transaction open on it, if any.
 */
interface GeneratedDatabase : SqlDriver {
    val transactions: Transacter.Transaction? get() = currentTransaction()
}
