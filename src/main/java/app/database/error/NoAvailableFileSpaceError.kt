package app.database.error

/**
 * Not enough file space; this gets its own localized message.
 */
data class NoAvailableFileSpaceError(override val message: String? = null, override val cause: Throwable? = null) : DatabaseError()
