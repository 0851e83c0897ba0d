// Stand-in for the Store5 caching library (org.mobilenativefoundation.store.store5, here under its R8-shrunk
// package k6; not served): the members app/event/DefaultEventRepository calls. A fetcher fills a source of
// truth; stream() reads the source of truth, after a fetch when the request asks for one.
package k6

import kotlin.time.Duration
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.mapNotNull

class Fetcher<Key : Any, Output : Any>(internal val fetch: suspend (Key) -> Output) {
    companion object {
        fun <Key : Any, Output : Any> of(fetch: suspend (Key) -> Output): Fetcher<Key, Output> = Fetcher(fetch)
    }
}

class SourceOfTruth<Key : Any, Local : Any>(
    internal val reader: (Key) -> Flow<Local?>,
    internal val writer: suspend (Key, Local) -> Unit,
    internal val deleteAll: (suspend () -> Unit)?,
) {
    companion object {
        fun <Key : Any, Local : Any> of(
            reader: (Key) -> Flow<Local?>,
            writer: suspend (Key, Local) -> Unit,
            deleteAll: (suspend () -> Unit)? = null,
        ): SourceOfTruth<Key, Local> = SourceOfTruth(reader, writer, deleteAll)
    }
}

/** Memory cache policy; with a source of truth the stand-in keeps no memory cache, so it is only held. */
class CachePolicy(val expireAfterWrite: Duration?) {
    class Builder {
        private var expireAfterWrite: Duration? = null
        fun setExpireAfterWrite(duration: Duration): Builder = apply { expireAfterWrite = duration }
        fun build(): CachePolicy = CachePolicy(expireAfterWrite)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}

sealed class Origin {
    object Fetcher : Origin()
    object SourceOfTruth : Origin()
}

class StoreRequest<Key : Any>(val key: Key, val refresh: Boolean) {
    companion object {
        fun <Key : Any> cached(key: Key, refresh: Boolean): StoreRequest<Key> = StoreRequest(key, refresh)
        fun <Key : Any> fresh(key: Key): StoreRequest<Key> = StoreRequest(key, true)
    }
}

sealed class StoreResponse<out T> {
    abstract val origin: Origin

    data class Loading(override val origin: Origin) : StoreResponse<Nothing>()
    data class Data<T>(val value: T, override val origin: Origin) : StoreResponse<T>()
    data class Error(val error: Throwable, override val origin: Origin) : StoreResponse<Nothing>()

    @Suppress("UNCHECKED_CAST")
    fun requireData(): T = when (this) {
        is Data<*> -> value as T
        is Error -> throw error
        is Loading -> throw NullPointerException("no data in $this")
    }

    fun throwIfError() {
        if (this is Error) throw error
    }

    @Suppress("UNCHECKED_CAST")
    fun dataOrNull(): T? = (this as? Data<*>)?.value as T?
}

class Store<Key : Any, Output : Any>(
    private val fetcher: Fetcher<Key, Output>,
    private val sourceOfTruth: SourceOfTruth<Key, Output>,
    val cachePolicy: CachePolicy?,
) {
    /** With refresh: Loading, then a fetcher Error or the write of the fetched value; then the source of truth. */
    fun stream(request: StoreRequest<Key>): Flow<StoreResponse<Output>> = flow {
        if (request.refresh) {
            emit(StoreResponse.Loading(Origin.Fetcher))
            try {
                sourceOfTruth.writer(request.key, fetcher.fetch(request.key))
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                emit(StoreResponse.Error(e, Origin.Fetcher))
            }
        }
        emitAll(sourceOfTruth.reader(request.key).mapNotNull { value -> value?.let { StoreResponse.Data(it, Origin.SourceOfTruth) } })
    }

    /** Fetches, writes the source of truth and returns the fetched value. */
    suspend fun fresh(key: Key): Output = fetcher.fetch(key).also { sourceOfTruth.writer(key, it) }

    suspend fun clear() {
        sourceOfTruth.deleteAll?.invoke()
    }
}

class StoreBuilder<Key : Any, Output : Any>(
    private val fetcher: Fetcher<Key, Output>,
    private val sourceOfTruth: SourceOfTruth<Key, Output>,
) {
    private var cachePolicy: CachePolicy? = null

    fun cachePolicy(policy: CachePolicy?): StoreBuilder<Key, Output> = apply { cachePolicy = policy }

    fun build(): Store<Key, Output> = Store(fetcher, sourceOfTruth, cachePolicy)

    companion object {
        fun <Key : Any, Output : Any> from(
            fetcher: Fetcher<Key, Output>,
            sourceOfTruth: SourceOfTruth<Key, Output>,
        ): StoreBuilder<Key, Output> = StoreBuilder(fetcher, sourceOfTruth)
    }
}
