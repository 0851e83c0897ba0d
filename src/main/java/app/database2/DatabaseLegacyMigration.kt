/*
 * Moves schedule and attendee databases recorded by an older storage scheme into their
 * DatabaseManagers. run migrates both in parallel on the IO dispatcher when a default event code
 * exists, then deletes the legacy databases directory. Each migration reads the legacy path from
 * the primary preference store and removes the preference keys first. It then submits the file as
 * a full-database update, ignoring submission errors, deletes the file and opens the database for
 * the event code.
 */
package app.database2

import android.content.Context
import app.attendee2.AttendeeVersion
import app.database3.VersionNumber
import app.progress.UNKNOWN
import app.progress.ProgressSource
import app.content.ModelBootstrap
import app.util.HashUtil
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ServiceLocator
import encryption.SecurePreferenceRegistry
import java.io.File
import java.util.Date
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import okio.source

class DatabaseLegacyMigration(
    private val context: Context,
    private val secureStorage: SecurePreferenceRegistry,
    private val appInfoProvider: AppInfoProvider,
    private val preferenceHelper: ServiceLocator,
    private val scheduleDatabaseManager: DatabaseManager,
    private val attendeeDatabaseManager: DatabaseManager
) {

    /**
     * Returns early without deleting anything when the directory is absent; with a null or empty
     * event code no migration runs, but the directory is still deleted.
     */
    suspend fun run() {
        val databasesDirectory = File("${ModelBootstrap.getFilesPath(context)}${File.separator}databases${File.separator}")

        if (!databasesDirectory.exists()) {
            return
        }

        val eventCode = appInfoProvider.getDefaultEventCode()

        if (!eventCode.isNullOrEmpty()) {
            // awaitAll waits for both jobs; if either throws, the exception leaves run and the
            // directory deletion below is skipped.
            withContext(Dispatchers.IO) {
                awaitAll(
                    async {
                        migrateScheduleDb(eventCode)
                    },
                    async {
                        migrateAttendeeDb(databasesDirectory, eventCode)
                    }
                )
            }
        }

        // Clean up the old directory
        databasesDirectory.deleteRecursively()
    }

    private suspend fun migrateScheduleDb(eventCode: String) {
        val sharedPreferences = preferenceHelper.getPrimaryStore()
        val scheduleDbLegacyKey = "db_path_key$eventCode"
        val scheduleDbLegacyPath = sharedPreferences.getString(scheduleDbLegacyKey, null)

        // The key is removed before any check, so this path is read only once even when migration
        // returns early; event code "abc" gives key "db_path_keyabc".
        sharedPreferences.remove(scheduleDbLegacyKey)

        // Nothing is submitted when no path was stored or the manager already has a current
        // database.
        if (scheduleDbLegacyPath == null || scheduleDatabaseManager.getCurrentDatabase() != null) {
            return
        }

        val scheduleDbFile = File(scheduleDbLegacyPath)

        if (!scheduleDbFile.exists()) {
            return
        }

        // The file streams with its length as the progress total, and the version is fixed at 1.
        val update = DatabaseManager.Update.FullDatabaseUpdate(
            source = ProgressSource(scheduleDbFile.source(), scheduleDbFile.length()),
            group = eventCode,
            newVersion = VersionNumber(1L)
        )

        // collect drives the flow to completion; catch turns any error into a final UNKNOWN, so
        // the file is still deleted and open still called after a failed submit.
        scheduleDatabaseManager.submit(update).catch {
            // Ignore this error
            UNKNOWN
        }.collect { }

        scheduleDbFile.delete()

        scheduleDatabaseManager.open(eventCode)
    }

    /**
     * The attendee database also needs a secret kept in the event's secure preferences under the
     * SHA-256 of the legacy file path, passed as the update's tag.
     */
    private suspend fun migrateAttendeeDb(databasesDirectory: File, eventCode: String) {
        val sharedPreferences = preferenceHelper.getPrimaryStore()

        val attendeeDbLegacyPath = sharedPreferences.getString("pref_db_version_path", null)

        sharedPreferences.remove("pref_db_version_path")
        sharedPreferences.remove("attendee_version_key")

        if (attendeeDbLegacyPath != null && attendeeDatabaseManager.getCurrentDatabase() == null) {
            val legacyDatabaseFile = File(attendeeDbLegacyPath)
            if (legacyDatabaseFile.exists()) {
                val securePreferences = secureStorage.getPrefs(eventCode)
                val hashedPath = HashUtil.sha256(legacyDatabaseFile.path)

                val secret = securePreferences.getString(hashedPath, null)
                // The secret entry is removed before use; when it is null the legacy file stays on
                // disk and nothing is opened.
                securePreferences.remove(hashedPath)

                if (secret != null) {
                    val update = DatabaseManager.Update.FullDatabaseUpdate(
                        source = ProgressSource(legacyDatabaseFile.source(), legacyDatabaseFile.length()),
                        group = eventCode,
                        newVersion = AttendeeVersion(Date(0)),
                        tag = secret
                    )

                    attendeeDatabaseManager.submit(update).catch {
                        // Ignore this error
                        UNKNOWN
                    }.collect { }

                    legacyDatabaseFile.delete()

                    attendeeDatabaseManager.open(eventCode)
                }
            }
        }

        // Delete any old partial files
        val partialAttendeeDbFilePattern = Pattern.compile("(.+)_attendees\\.sqlite(\\d+).*")

        // listFiles returns null for a missing directory or an I/O error, so the loop then runs
        // over an empty array.
        val dbFiles = databasesDirectory.listFiles() ?: arrayOf()
        for (file in dbFiles) {
            val matcher = partialAttendeeDbFilePattern.matcher(file.name)
            // This cleanup runs even when no migration happened; for
            // "abc_attendees.sqlite3-journal" group 1 is "abc", so the hashed-path entry in "abc"
            // secure preferences is removed and the file deleted.
            if (matcher.find()) {
                val eventCodeFromDbFileName = matcher.group(1)

                if (eventCodeFromDbFileName != null) {
                    val hashedPath = HashUtil.sha256(file.path)
                    secureStorage.getPrefs(eventCodeFromDbFileName).remove(hashedPath)
                    file.delete()
                }
            }
        }
    }
}
