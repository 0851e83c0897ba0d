package app.access

import android.content.ComponentCallbacks
import android.content.res.Configuration
import app.adapter.PreferenceStore
import app.database2.DatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Monitors the locale and reloads the databases when the locale changes.
 */
class DatabaseLocaleObserver(
    private val scope: CoroutineScope,
    private val globalPref: PreferenceStore,
    private val databaseManager: DatabaseManager,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase
) : ComponentCallbacks {

    init {
        // Records the startup language, or reloads if it differs from the one stored last run.
        onLanguageChanged(Locale.getDefault().language)
    }

    // The first language seen is only stored; a later different one triggers a reload.
    private fun onLanguageChanged(language: String) {
        val storedLanguage = globalPref.getString(KEY_LOCALE, null)
        if (storedLanguage == null) {
            globalPref.putString(KEY_LOCALE, language)
        } else if (language != storedLanguage) {
            // The reload is launched asynchronously, so the new language is stored before the
            // reload finishes.
            reloadDatabases()
            globalPref.putString(KEY_LOCALE, language)
        }
    }

    private fun reloadDatabases(): Job = scope.launch {
        // The id is captured before deleteAll, which would otherwise clear it.
        val databaseId = databaseManager.getCurrentDatabase()?.displayName
        databaseManager.removeAll()
        if (databaseId == null) {
            return@launch
        }
        val params = DatabaseUpdateUseCase.Request(databaseId, true)
        // Collecting is what drives the update; emitted values are ignored.
        databaseUpdateUseCase.requestUpdate(params).collect { }
        // With no current database the update wrote the new download aside: it becomes current here.
        databaseManager.open(databaseId)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Only the primary locale's language counts; a region-only change triggers nothing.
        onLanguageChanged(newConfig.locales[0].language)
    }

    override fun onLowMemory() {}

    companion object {
        private const val KEY_LOCALE = "com.pritelor.database.locale"
    }
}
