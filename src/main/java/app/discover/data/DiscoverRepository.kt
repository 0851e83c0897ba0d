package app.discover.data

interface DiscoverRepository {
    /**
     * Failures are reported through the Result value.
     */
    suspend fun getDiscoverItems(request: DiscoverRequest): Result
}
