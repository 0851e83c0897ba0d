/*
 * Sealed root of the database errors that ErrorMapper turns into localized messages.
 */
package app.database.error

sealed class DatabaseError(private val errorMessage: String? = null, private val errorCause: Throwable? = null): Throwable()
