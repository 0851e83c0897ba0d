/*
 * Loads a discover screen by id and turns every repository Result into a Discover value. It reads
 * the current time from config, then runs the request on the dispatcher, which defaults to IO. A
 * success with data is mapped through FeedItemMapper.mapScreen. A failure becomes a Discover that
 * carries a DiscoverError. Loading, null data and any other result give an empty Discover. Every
 * returned value carries the same timestamp.
 */
package app.discover.usecase

import app.discover.Discover
import app.discover.DiscoverError
import app.feed.FeedItemMapper
import app.discover.data.DiscoverRepository
import app.discover.data.DiscoverRequest
import app.discover.data.Result
import java.time.ZonedDateTime
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import discover.config.DiscoverConfig

class DefaultGetDiscoverUseCase(
    private val config: DiscoverConfig,
    private val repository: DiscoverRepository,
    private val transformer: FeedItemMapper,
    private val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) : GetDiscoverUseCase {

    override suspend fun getDiscoverData(id: String): Discover {
        // The timestamp is taken before switching to the dispatcher.
        val now = config.currentTime
        return withContext(dispatcher) {
            val result = repository.getDiscoverItems(DiscoverRequest.DiscoverRequestById(id))

            when (result) {
                is Result.Success -> {
                    // A success whose data is null falls back to the empty result.
                    result.data?.let { data ->
                        transformer.mapScreen(data, now)
                    } ?: emptyData(id, now)
                }

                is Result.Loading -> {
                    emptyData(id, now)
                }

                is Result.Failure -> {
                    errorData(id, result, now)
                }

                else -> emptyData(id, now)
            }
        }
    }

    /**
     * The empty result has blank strings, no items and a null error.
     */
    private fun emptyData(id: String, time: ZonedDateTime): Discover =
        Discover(id, "", "", emptyList(), time, null)

    /**
     * Copies the failure's title, code, status, detail and error into a DiscoverError, with no
     * items.
     */
    private fun errorData(id: String, failure: Result.Failure, time: ZonedDateTime): Discover =
        Discover(
            id,
            "",
            "",
            emptyList(),
            date = time,
            error = DiscoverError(
                title = failure.title,
                code = failure.code,
                status = failure.status,
                detail = failure.detail,
                error = failure.error,
            )
        )
}
