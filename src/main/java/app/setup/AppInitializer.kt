package app.setup

import android.app.Application
import app.access.DatabaseAccess
import app.component.DeferredInitializer
import app.content.ModelBootstrap
import app.database2.Database
import app.util.SqliteDB
import com.pritelor.core.model.ShortcutDao
import com.pritelor.core.model.ShortcutPublisher
import com.selbero.azimov.Loader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.bus.EventBus
import net.sqlcipher.database.SQLiteDatabase
import app.sync.AttendeeSyncManager

/**
 * Starts the database components of [AppServices].
 *
 * Keeps the app shortcuts and the model in step with the current schedule database, requests an
 * attendee sync when a new attendee database is opened and starts the database cleanup.
 * Deferred: ProductCore starts it once the terms of service are accepted.
 */
class AppInitializer(
    private val application: Application,
    private val scope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : DeferredInitializer<AppServices>() {

    private lateinit var appShortcutManager: ShortcutPublisher

    /**
     * appShortcutManager must be set before the jobs start, since their first emission calls
     * updateShortcuts.
     */
    override fun initialize(component: AppServices) {
        appShortcutManager = ShortcutPublisher(application, Loader.getMainActivityClass())
        launchSetupJobs(component.createLocalDataSource(), component.createLocalSource())
        component.createSyncManager().cleanUpDatabases()
        application.registerComponentCallbacks(component.createComponentCallbacks())
    }

    // Publishes shortcuts from an open, named database and clears them otherwise.
    private fun updateShortcuts(database: Database?) {
        val db = kotlin.runCatching { database?.optionalData }
            .onFailure { return }.getOrNull()

        kotlin.runCatching {
            // Shortcuts need an open SQLCipher database with a non-empty display name. Otherwise
            // they are cleared.
            if (database != null && db is SQLiteDatabase && database.displayName.isNotEmpty()) {
                appShortcutManager.publishShortcuts(ShortcutDao(SqliteDB(db)))
            } else
                appShortcutManager.clearShortcuts()
        }.onFailure { }
    }

    private fun launchSetupJobs(
        legacy: DatabaseAccess,
        upgrade: DatabaseAccess
    ) {
        scope.launch {
            var oldDatabase: Database? = null

            // Shortcuts are refreshed on every emission, null included. The model is reloaded only
            // for a non-null database.
            legacy.observeCurrent().collect { db ->
                updateShortcuts(db)

                db?.let { newDatabase ->
                    val isNewDatabase =
                        oldDatabase?.displayName != newDatabase.displayName ||
                                oldDatabase?.currentVersion != newDatabase.currentVersion

                    ModelBootstrap.initAsync(application, isNewDatabase)
                }
                // Null is also stored, so a database that returns after a null counts as new.
                oldDatabase = db
            }
        }

        scope.launch {
            var previousDatabase: Database? = null

            upgrade.observeCurrent().collect { db ->
                // Another database than before asks for an attendee sync on the main thread.
                if (db != null && db != previousDatabase) {
                    withContext(Dispatchers.Main) {
                        EventBus.post(AttendeeSyncManager.PendingSyncEvent())
                    }
                }
                previousDatabase = db
            }
        }
    }
}
