package app.database.error

/**
 * The database was found invalid; this gets its own localized message.
 */
data class InvalidDatabaseError(override val message: String? = null, override val cause: Throwable? = null) : DatabaseError()
