package app.database.error

/**
 * A required database is missing; this gets its own localized message.
 */
data class RequiredDatabaseNotFoundError(override val message: String? = null, override val cause: Throwable? = null) : DatabaseError()
