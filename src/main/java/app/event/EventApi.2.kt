package app.event

/**
 * Returns events for one app code; callers here treat an empty list as failure.
 */
interface EventApi {
    suspend fun fetchEvents(appCode: String): List<EventDTO>
}
