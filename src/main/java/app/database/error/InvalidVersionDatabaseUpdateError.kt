package app.database.error

/**
 * Has no ErrorMapper branch, so it gets the generic update message.
 */
data class InvalidVersionDatabaseUpdateError(override val message: String? = null, override val cause: Throwable? = null): DatabaseUpdateError()
