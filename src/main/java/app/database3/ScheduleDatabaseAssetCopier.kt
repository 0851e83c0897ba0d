/*
 * Installs a schedule database bundled in the app's assets by handing it to DatabaseManager as a
 * full update, and reports progress as a flow. The flow ends without emitting if the databases
 * asset folder or a matching file is missing.
 */
package app.database3

import android.content.res.AssetManager
import app.database2.DatabaseManager
import app.progress.Progress
import app.progress.ProgressSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import app.progress.UNKNOWN
import okio.buffer
import okio.source

class ScheduleDatabaseAssetCopier(
    private val assetManager: AssetManager,
    private val databaseManager: DatabaseManager,
) {

    suspend fun copyAsset(databaseName: String): Flow<Progress> = flow {
        runCatching {
            val files = assetManager.list("databases") ?: return@flow
            // Compares only the part of the name before the first dot, so "schedule.db" or
            // "schedule.db.gz" both match a databaseName of "schedule".
            val fileName = files.firstOrNull { databaseName == it.substringBefore(".") } ?: return@flow
            emit(UNKNOWN)

            val databaseStream = assetManager.open("databases/$fileName").source().buffer()
            val source =
                ProgressSource(databaseStream, -1L)
            // The copy is submitted with version 0.
            val update = DatabaseManager.Update.FullDatabaseUpdate(source, databaseName, VersionNumber(0))

            // If the submitted flow fails, the error is replaced by a single UNKNOWN progress
            // value instead of reaching the collector.
            databaseManager
                .submit(update)
                .catch { emit(UNKNOWN) }
                .let { emitAll(it) }
        }
    }
}
