/*
 * Sealed branch for update failures, matched only after its more specific subclasses.
 */
package app.database.error

sealed class DatabaseUpdateError(private val errorMessage: String? = null, private val errorCause: Throwable? = null): DatabaseError()
