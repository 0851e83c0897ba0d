package app.discover.data

interface DiscoverRepository {
    /**
     * Failures are reported through the DiscoverResponse value.
     */
    suspend fun getDiscoverItems(request: DiscoverRequest): DiscoverResponse
}
