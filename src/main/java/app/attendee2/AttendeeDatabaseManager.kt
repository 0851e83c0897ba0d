/*
 * Keeps the current attendee database in step with the app's event code, with files in an
 * "attendee" folder under the app folder. An init coroutine maps the app info stream to distinct
 * event codes and uses scan to pair each code with the one before. For each pair it opens the new
 * code's database, or clears the current one when the code is empty, and then cleans up the
 * previous code.
 */
package app.attendee2

import app.database2.Database
import app.database2.DatabaseFileHandler
import app.database2.DatabaseManager
import com.pritelor.core.model.AppInfoProvider
import java.io.File
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow

class AttendeeDatabaseManager(dispatcher: CoroutineDispatcher,
    appFolder : File,
    appInfoProvider: AppInfoProvider,
    passwordStorage : DatabaseFileHandler
) : DatabaseManager(dispatcher, File(appFolder, "attendee"), AttendeeVersionFinder(), passwordStorage, AttendeeDatabaseOpener(passwordStorage))
{
    private val scope2 = CoroutineScope(dispatcher)

    init {
        scope2.launch {
            folder.mkdirs()

            appInfoProvider.getAppInfoStream()
                .asFlow()
                .map {
                    it.eventCode
                }
                .distinctUntilChanged()
                .scan(null as String?) { previouscode, next ->
                if(next.isNullOrEmpty()){
                    setCurrentDatabase(null)
                }else{
                    var createdDatabase : Database? = null
                    try {
                        createdDatabase = createDatabase(next)
                        setCurrentDatabase(createdDatabase)
                    } catch (e: Throwable) {
                        // Non-null only when creation succeeded but setCurrentDatabase threw;
                        // errors are swallowed so the event-code stream keeps running.
                        createdDatabase?.close()
                    }
                    cleanUp(next)
                }

                // With codes A then B, the step (A, B) opens B and then cleans up A; the first
                // step has null as its previous code, so nothing is cleaned.
                if(!previouscode.isNullOrEmpty()) {
                    cleanUp(previouscode)
                }

                next
            }
            .collect()
        }
    }
}
