/*
 * Serves the event list for one app code through a Store5 store that fetches from the API,
 * persists through the event store and keeps an in-memory copy for the configured refresh
 * interval. Each fetch publishes counts and ids to a state flow, and an empty fetch is turned into
 * a fetcher error. A timestamp in global prefs decides whether getEvents asks for a refresh. A
 * fetcher error pushes that timestamp one interval ahead, while delivered data resets it to zero
 * so the next read refreshes again. clearEvents resets the store, the timestamp and the state
 * together.
 */
package app.event

import app.content.GlobalPrefs
import app.multievent.di.ConfigProvider
import org.mobilenativefoundation.store.store5.ExperimentalStoreApi
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.StoreReadResponseOrigin
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse
import org.mobilenativefoundation.store.store5.impl.extensions.fresh
import kotlin.time.ExperimentalTime
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalTime::class, ExperimentalStoreApi::class, FlowPreview::class, ExperimentalCoroutinesApi::class)
class DefaultEventRepository(
    private val appCode: String,
    val megConfig: ConfigProvider,
    eventApi: EventApi,
    private val eventStore: EventStore,
) : EventRepository {
    private val cache = GlobalPrefs.getInstance()
    private val store = StoreBuilder.from(
        fetcher = Fetcher.of { key: String ->
            eventApi.fetchEvents(key).also {
                // The state is published before the empty check, so an empty fetch still sets a
                // zero-count state before it fails.
                updateState(it)

                if (it.isEmpty()) {
                    // Throwing here makes Store emit an Error whose origin is the fetcher, which
                    // is what starts the refresh backoff.
                    throw Throwable("No events available")
                } // cause fetcher error if empty
            }
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = { key: String -> eventStore.getEvents(key) },
            writer = { key: String, input: List<EventDTO> -> eventStore.saveEvents(key, input) },
            deleteAll = { eventStore.deleteEvents() },
        ),
    )
        .cachePolicy(
            MemoryPolicy.builder<Any, Any>()
                .setExpireAfterWrite(megConfig.refreshInterval.milliseconds)
                .build()
        )
        .build()

    private val stateFlow: MutableStateFlow<EventState> = MutableStateFlow(EventState())
    override val state = stateFlow.asStateFlow()

    override fun getEvents(): Flow<List<EventDTO>> {
        // For example, a stored value of 0 (absent or reset) always requests a refresh. After a
        // fetch error at time T with a 60000 ms interval, reads before T+60000 serve cached data
        // without refreshing.
        val isFresh = System.currentTimeMillis() >= cache.getLong(CACHE_TIMESTAMP_KEY, 0)
        return store.stream(StoreReadRequest.cached(appCode, refresh = isFresh))
            .filterNot { it is StoreReadResponse.Loading }
            .cacheTimestamp()
            .map { it.requireData() }
    }

    override suspend fun updateEvent(event: EventDTO): Boolean {
        // A fresh list is fetched and persisted first, then the single update is applied to the
        // event store.
        store.fresh(appCode)
        return eventStore.updateEvent(event)
    }

    override suspend fun refreshEventsWithEventRepositoryResult(): RefreshResult {
        return try {
            val events = store.stream(StoreReadRequest.fresh(appCode))
                .filterNot { it is StoreReadResponse.Loading }
                .cacheTimestamp()
                .first()

            // An error response becomes a Failure through the catch below.
            events.throwIfError()
            // The flag is true only when data is present and empty. A response with no data yields
            // false.
            RefreshResult.Success(events.dataOrNull()?.isEmpty() ?: false)
        } catch (ex: Throwable) {
            RefreshResult.Failure(ex)
        }
    }

    override suspend fun clearEvents() {
        store.clear()
        cache.remove(CACHE_TIMESTAMP_KEY)
        stateFlow.value = EventState()
    }

    private fun <T> Flow<StoreReadResponse<T>>.cacheTimestamp() = onEach {
        // Only fetcher errors back off. Errors from the source of truth leave the timestamp
        // unchanged.
        if (it is StoreReadResponse.Error && it.origin is StoreReadResponseOrigin.Fetcher) {
            cache.putLong(CACHE_TIMESTAMP_KEY, System.currentTimeMillis() + megConfig.refreshInterval)
        } else if (it is StoreReadResponse.Data) {
            resetTimestamp()
        }
    }

    private fun resetTimestamp() {
        cache.putLong(CACHE_TIMESTAMP_KEY, 0)
    }

    private fun updateState(items: List<EventDTO>?) {
        // A null list gives the default state. The second count leaves out deleted events, and the
        // ids are collected into a set, so duplicates count once.
        stateFlow.value = items?.let {
            EventState(it.size, it.filterNot { it.isDeleted() }.size, it.map { it.id }.toSet())
        } ?: EventState()
    }

    companion object {
        private const val CACHE_TIMESTAMP_KEY = "com.pritelor.multievent.cluster.timestamp"
    }
}
