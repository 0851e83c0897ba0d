package events

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * The app-event bus as a Flow: Kotlin code emits from a coroutine, Java code posts.
 */
class EventApi {

    private val flow = MutableSharedFlow<AppEvent>(extraBufferCapacity = 64)

    /** Events emitted from now on; nothing is replayed to a late collector. */
    val events: Flow<AppEvent> get() = flow

    suspend fun emit(event: AppEvent) = flow.emit(event)

    /** For callers outside a coroutine: dropped when the buffer is full. */
    fun post(event: AppEvent) {
        flow.tryEmit(event)
    }
}
