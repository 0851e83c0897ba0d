package app.database.error

/**
 * ErrorMapper unwraps this and maps its cause in its place.
 */
data class WrappedDatabaseError(override val message: String? = null, override val cause: Throwable? = null): Throwable()
