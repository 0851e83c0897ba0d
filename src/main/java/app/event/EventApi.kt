package app.event

/**
 * Returns events for one app code; callers here treat an empty list as failure.
 * Implementations may throw on network or parse failure.
 */
interface EventApi {
    @Throws(Exception::class)
    suspend fun fetchEvents(appCode: String): List<EventDTO>
}
