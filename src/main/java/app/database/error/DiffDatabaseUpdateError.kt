/*
 * Failure of a diff update, which gets its own localized message.
 */
package app.database.error

data class DiffDatabaseUpdateError(override val message: String? = null, override val cause: Throwable? = null): DatabaseUpdateError()
