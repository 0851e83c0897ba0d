package app.database.error

/**
 * Update failure over HTTP; ErrorMapper puts statusCode into the message.
 */
data class HttpDatabaseUpdateError(val statusCode: Int, override val message: String? = null, override val cause: Throwable? = null): DatabaseUpdateError()
