package app.database.error

/**
 * Holds the message shown to the user; ErrorMapper returns it unchanged.
 */
class LocalizedError(override val message: String, override val cause: Throwable?): Throwable()
