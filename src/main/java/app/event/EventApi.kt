package app.event

/**
 * Implementations may throw on network or parse failure.
 */
interface EventApi {
    @Throws(Exception::class)
    suspend fun fetchEvents(clusterId: String): List<Event>
}
