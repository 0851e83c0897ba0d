/*
 * Removes stored database groups older than a cutoff. The work runs in a coroutine on the injected
 * scope, so the caller returns at once.
 */
package app.access

import app.database2.DatabaseManager
import com.pritelor.core.model.AppInfoProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.time.Duration

class DatabaseCleanupUseCase(
    private val scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val appInfoProvider: AppInfoProvider,
    private val config: CleanupConfig,
    private val now: () -> Long
) {

    /** Cleans up the app's databases older than [duration], by default [CleanupConfig.maxAge]. */
    fun cleanUpDatabases(duration: Duration = config.maxAge) {
        scope.launch {
            val appId = appInfoProvider.buildAppInfo().eventCode
            // The cutoff assumes now() is in milliseconds: now 10_000 with a 3-second duration
            // gives 7_000.
            val olderThan = now() - duration.toMillis()
            databaseManager.cleanUpGroups(appId, olderThan)
        }
    }
}
