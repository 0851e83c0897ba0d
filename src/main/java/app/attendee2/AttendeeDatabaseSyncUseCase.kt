/*
 * Turns a database update request for the app's default event into a flow of update states. When
 * an event code exists and the attendee-list permission check passes, it merges the request's own
 * states with published progress. Repeated states are dropped and an upstream failure becomes an
 * error state. A completed state is then checked by opening the event database. updateDatabase
 * clears the stored last-updated mark for that event.
 */
package app.attendee2

import app.access.DatabaseUpdateUseCase
import app.database.error.RequiredDatabaseNotFoundError
import app.database2.DatabaseManager
import com.pritelor.core.model.AppInfoProvider
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.filterNotNull

class AttendeeDatabaseSyncUseCase(
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
    private val appInfoProvider: AppInfoProvider,
    private val hasAttendeeListPermission: () -> Boolean
) {

    fun updateDatabase() {
        val eventCode = appInfoProvider.buildAppInfo().defaultEventCode
        databaseUpdateUseCase.clearLastUpdated(eventCode)
    }

    fun syncDatabase() = flow {
        val eventCode = appInfoProvider.buildAppInfo().defaultEventCode

        if (eventCode != null && hasAttendeeListPermission()) {
            // Set when the request flow ends for any reason, so the progress branch stops at its
            // next value instead of forwarding stale progress.
            var updateFinished = false

            emitAll(
                merge(
                    databaseUpdateUseCase.requestUpdate(DatabaseUpdateUseCase.Request(eventCode))
                        .onCompletion { updateFinished = true },
                    // progress is only forwarded while the update request is still running
                    databaseUpdateUseCase.observeProgress
                        .filterNotNull()
                        .takeWhile { !updateFinished }
                )
                    .distinctUntilChanged()
                    .catch { emit(DatabaseUpdateUseCase.State(error = it)) }
                    .map {
                        // A completed update still counts as a failure if the event database
                        // cannot be opened afterwards.
                        if (it.completed && databaseManager.open(eventCode) == null)
                            DatabaseUpdateUseCase.State(error = RequiredDatabaseNotFoundError()) else
                            it
                    }
            )
        } else {
            // A missing event code or permission yields one skipped state and sends no update
            // request.
            emit(DatabaseUpdateUseCase.State(skipped = true))
        }
    }
}
