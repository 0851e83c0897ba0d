/*
 * Keeps the schedule database in step with the current event. At construction it launches a
 * coroutine on the given dispatcher that creates the schedule folder and then follows the app info
 * stream's event code. Repeated codes are dropped, and scan carries the previous code, so each
 * change calls loadSchedule with the old and new codes, and the returned code becomes the next old
 * one.
 */
package app.database3

import app.database2.Database
import app.database2.DatabaseManager
import app.database2.NoOpFileStore
import com.pritelor.core.model.AppInfoProvider
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import java.io.File

internal class ScheduleDatabaseManager(
    dispatcher: CoroutineDispatcher,
    appFolder: File,
    appInfoProvider: AppInfoProvider
) : DatabaseManager(
    dispatcher = dispatcher,
    folder = File(appFolder, "schedule"),
    fileNamer = SqliteFileScheme(),
    passwordStorage = NoOpFileStore,
    databaseFactory = SqlCipherDatabaseOpener(NoOpFileStore)
) {
    private val scope = CoroutineScope(dispatcher)

    init {
        scope.launch {
            folder.mkdirs()
            // For example, codes A then B give loadSchedule(null, A) and then loadSchedule(A, B).
            // The seed null is emitted by scan but never passed in as a new code.
            appInfoProvider.getAppInfoStream().asFlow().mapLatest { it.eventCode }
                .distinctUntilChanged()
                .scan(null as String?) { old, eventId -> loadSchedule(old, eventId) }
                .collect()
        }
    }

    // Opens the database of the new event, then cleans up old files of the new and the previous event.
    private suspend fun loadSchedule(old: String?, eventId: String?): String? {
        if (eventId.isNullOrEmpty()) setCurrentDatabase(null)
        else {
            var db: Database? = null
            try {
                db = createDatabase(eventId)
                setCurrentDatabase(db)
            } catch (_: Throwable) {
                // A failure to create or switch to the database is swallowed. A database that was
                // already created is closed, and cleanup of the new event still runs.
                db?.close()
            }
            cleanUp(eventId)
        }
        // The previous event is cleaned after the new one, so the new event comes first.
        if (!old.isNullOrEmpty()) cleanUp(old)
        return eventId
    }
}
