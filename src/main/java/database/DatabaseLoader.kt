/*
 * Reports a load for one event code as a flow of LoadEvent values. Collectors tell the outcome by
 * the subclass they receive, with Loading carrying progress and Failed carrying the error.
 */
package database

import app.progress.Progress
import kotlinx.coroutines.flow.Flow

/**
 * Loads the database of an event for the launcher: what is stored on the device, else the copy
 * bundled in the assets, then the updates of the event backend.
 */
interface DatabaseLoader {

    fun load(request: LoadRequest): Flow<LoadEvent>

    class LoadRequest(val eventCode: String)

    sealed class LoadEvent {
        // The events with no data are singletons, so collectors can match them by identity in a
        // when branch.
        object Started : LoadEvent()

        data class Loading(val progress: Progress) : LoadEvent()

        /** No database could be stored or fetched for the event. */
        object NotFound : LoadEvent()

        /** The stored database is open and has been checked for updates. */
        object Finished : LoadEvent()

        /** A database that was not on the device has been fetched and opened. */
        object Done : LoadEvent()

        data class Failed(val error: Throwable) : LoadEvent()
    }
}
