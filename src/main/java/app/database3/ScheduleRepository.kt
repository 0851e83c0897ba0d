/*
 * Emits load progress as a cold flow: Started first, then Loading events while the asset copy or
 * the download reports progress. It ends with one final event, chosen from whether a database
 * opens after the update and whether one had opened before it.
 */
package app.database3

import app.access.DatabaseUpdateUseCase
import app.database2.DatabaseLegacyMigration
import app.database2.DatabaseManager
import database.DatabaseLoader
import database.DatabaseLoader.LoadEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * Loads an event's schedule database: migrates a legacy copy, falls back to the bundled asset when
 * nothing is stored, then asks the backend for updates (a full download when nothing is stored).
 */
class ScheduleRepository(
    private val databaseManager: DatabaseManager,
    private val legacyMigration: DatabaseLegacyMigration,
    private val assetCopier: ScheduleDatabaseAssetCopier,
    private val updateUseCase: DatabaseUpdateUseCase,
) : DatabaseLoader {

    override fun load(request: DatabaseLoader.LoadRequest): Flow<LoadEvent> = flow {
        val eventCode = request.eventCode
        emit(LoadEvent.Started)
        legacyMigration.run()
        if (databaseManager.open(eventCode) == null) {
            assetCopier.copyAsset(eventCode).collect { emit(LoadEvent.Loading(it)) }
        }
        // Read after the asset copy, so a copied asset counts as stored and the update is then not
        // forced.
        val stored = databaseManager.open(eventCode)
        var error: Throwable? = null
        // Update errors are only kept, not emitted, so collection carries on to the end; when
        // several states carry an error, the last one wins.
        updateUseCase.requestUpdate(DatabaseUpdateUseCase.Request(eventCode, forceCheck = stored == null))
            .collect { state ->
                if (state.downloading) emit(LoadEvent.Loading(state.progress))
                if (state.error != null) error = state.error
            }
        emit(
            when {
                // For example, nothing stored and a failed download gives Failed; nothing stored
                // and no error gives NotFound; nothing before but a database after gives Done; a
                // database already there gives Finished.
                databaseManager.open(eventCode) == null -> error?.let { LoadEvent.Failed(it) } ?: LoadEvent.NotFound
                stored == null -> LoadEvent.Done
                else -> LoadEvent.Finished
            }
        )
    }
}
