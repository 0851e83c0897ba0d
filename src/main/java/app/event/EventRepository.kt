/*
 * Exposes events as a Flow of whole lists and a StateFlow of counts, with suspend calls to update
 * one event, refresh the list and clear all.
 */
package app.event

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * The events of the cluster: kept locally, refreshed from the backend.
 */
interface EventRepository {
    val state: StateFlow<EventState>

    fun getEvents(): Flow<List<EventDTO>>

    suspend fun updateEvent(event: EventDTO): Boolean

    suspend fun refreshEventsWithEventRepositoryResult(): RefreshResult

    suspend fun clearEvents()
}
