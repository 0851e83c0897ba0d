/*
 * Runs the schedule database pipeline against a local EventBackend. ScheduleDatabaseService asks
 * the backend for updates by event code and current version, and DatabaseManager applies what it
 * returns in the schedule directory. The order matters: a full download is applied and opened at
 * version 1, an up-to-date check returns null, then a published change yields a diff that brings
 * the database to version 2.
 */
package app.database3

import androidx.test.core.app.ApplicationProvider
import app.database2.DatabaseManager
import app.database2.NoOpFileStore
import backend.EventBackend
import backend.DatabaseEndpoints
import com.pritelor.database.schedule.ScheduleDatabaseService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.Locale

/**
 * The event database pipeline: the backend's full database is downloaded and opened, an up-to-date
 * check asks for nothing, and a later change list is applied on top of it.
 */
@RunWith(RobolectricTestRunner::class)
class DatabasePipelineTest {
    @Test
    fun downloadsOpensAndAppliesChanges() = runBlocking {
        val ctx = ApplicationProvider.getApplicationContext<android.content.Context>()
        // The backend started here is always stopped in finally, even when an assertion fails.
        val backend = EventBackend.start(ctx)
        try {
            // Fixes the default locale to English; the store edited below is abc_en.
            Locale.setDefault(Locale.ENGLISH)
            // Registers file system stats for the schedule directory, which Robolectric otherwise
            // reports as having no space.
            org.robolectric.shadows.ShadowStatFs.registerStats(File(ctx.filesDir, "schedule"), 100000, 100000, 100000)
            val manager = object : DatabaseManager(Dispatchers.IO, File(ctx.filesDir, "schedule"), SqliteFileScheme(), NoOpFileStore, SqlCipherDatabaseOpener(NoOpFileStore)) {}
            val service = ScheduleDatabaseService(backend.baseUrl(), OkHttpClient())
            // A null version asks for the full database.
            val full = service.update("abc", null)!!
            // toList collects the submit flow to completion, so the database is fully applied
            // before it is opened.
            manager.submit(full).toList()
            val db = manager.open("abc")!!
            assertEquals(VersionNumber(1), db.currentVersion)
            // With the current version the backend has nothing newer, so update returns null.
            assertEquals(null, service.update("abc", db.currentVersion))
            val store = backend.part(DatabaseEndpoints::class.java).schedule("abc_en")
            backend.part(DatabaseEndpoints::class.java).publish(store, arrayOf("UPDATE event SET name = 'Changed' WHERE serial = 1"), false)
            // After the change is published, the same version now yields a diff.
            val diff = service.update("abc", db.currentVersion)!!
            manager.submit(diff).toList()
            val now = manager.getCurrentDatabase()!!
            assertEquals(VersionNumber(2), now.currentVersion)
            (now.optionalData as SQLiteDatabase).rawQuery("SELECT name FROM event WHERE serial = 1", null).use {
                it.moveToFirst(); assertEquals("Changed", it.getString(0))
            }
        } finally {
            EventBackend.stop()
        }
    }
}
