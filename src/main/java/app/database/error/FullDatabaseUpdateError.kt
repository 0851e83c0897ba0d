package app.database.error

/**
 * Failure of a full update, which gets its own localized message.
 */
data class FullDatabaseUpdateError(override val message: String? = null, override val cause: Throwable? = null): DatabaseUpdateError()
