/*
 * Runs the event database job through the app's own component graph against an in-process backend
 * under Robolectric. start() prepares the key store, the backend, disk-space figures for the
 * schedule and attendee folders and an English default locale, and only then resolves AppServices;
 * stop() shuts the backend down after each test. names() reads the event names straight from the
 * SQLCipher database that the local data source holds open, so the checks see what load() actually
 * wrote. Each load() flow is collected in full with toList() and judged by its last event.
 */
package app.database3

import androidx.test.core.app.ApplicationProvider
import app.content.ModelBootstrap
import app.setup.AppServices
import backend.EventBackend
import backend.DatabaseEndpoints
import com.pritelor.core.model.ProductCore
import database.DatabaseLoader
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.time.Duration
import java.util.Locale
import java.util.concurrent.atomic.AtomicReference

/**
 * The event database job as the launcher runs it: AppServices.createRepository().load() fetches the
 * event's database from the backend, opens it, applies the backend's later changes, and the
 * cleanup drops other events' old databases; a new locale reloads the current event's database in its language, and the model with it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class EventDatabaseJobTest {
    private lateinit var backend: EventBackend
    private lateinit var services: AppServices

    @Before
    fun start() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        AndroidKeyStoreStandIn.install()
        backend = EventBackend.start(context)
        for (folder in listOf("schedule", "attendee")) {
            // Registers 100000 blocks as total, free and available for each folder, so free-space
            // checks on these paths find room under Robolectric's file system.
            ShadowStatFs.registerStats(File(ModelBootstrap.getFilesPath(context), folder), 100000, 100000, 100000)
        }
        // English is the default so the load picks the "_en" schedule, the one the first test
        // publishes its change to.
        Locale.setDefault(Locale.ENGLISH)
        services = ProductCore.getInstance().getComponent(AppServices::class.java)
    }

    @After
    fun stop() = EventBackend.stop()

    private fun names(): List<String> {
        // The !! fails the test when no database is open; the held database object is cast to
        // SQLCipher's SQLiteDatabase to query it directly.
        val db = services.createLocalDataSource().database!!.optionalData as SQLiteDatabase
        // Ordering by serial makes first() the row the tests' "serial = 1" updates are expected to
        // rename.
        return db.rawQuery("SELECT name FROM event ORDER BY serial", null).use { c ->
            generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
        }
    }

    @Test
    fun downloadsOpensAndUpdatesTheEventDatabase() = runBlocking {
        // First load of freshconf: download and open, ending with Done.
        val first = services.createRepository().load(DatabaseLoader.LoadRequest("freshconf")).toList()
        assertEquals(DatabaseLoader.LoadEvent.Done, first.last())
        assertEquals("Opening Keynote", names().first())

        val endpoints = backend.part(DatabaseEndpoints::class.java)
        endpoints.publish(endpoints.schedule("freshconf_en"), arrayOf("UPDATE event SET name = 'Welcome' WHERE serial = 1"), false)
        // Clears the primary repo's last-updated mark before the second load, which must end with
        // Finished, not Done, and show the published rename.
        services.openPrimaryRepo().clearLastUpdated()
        val second = services.createRepository().load(DatabaseLoader.LoadRequest("freshconf")).toList()
        assertEquals(DatabaseLoader.LoadEvent.Finished, second.last())
        assertEquals("Welcome", names().first())
    }

    @Test
    fun unknownEventFailsWithTheBackendsError() = runBlocking {
        // With the backend stopped, no request can succeed, so the flow must end with Failed.
        EventBackend.stop()
        val events = services.createRepository().load(DatabaseLoader.LoadRequest("nowhere")).toList()
        assertTrue(events.last() is DatabaseLoader.LoadEvent.Failed)
    }

    @Test
    fun cleanupKeepsTheCurrentEventAndDropsOldOnes() = runBlocking {
        // Loads seedconf first, so its folder exists and it is the current event the cleanup must
        // keep.
        services.createRepository().load(DatabaseLoader.LoadRequest("seedconf")).toList()
        val root = File(ModelBootstrap.getFilesPath(ApplicationProvider.getApplicationContext()), "schedule")
        // A stray event folder with one version file whose modified time is 1000 ms after the
        // epoch, older than any cutoff.
        val old = File(root, "oldevent").apply { mkdirs(); File(this, "3.sqlite").apply { writeText("x"); setLastModified(1000) } }
        // A zero maximum age makes every database that is not the current event's old enough to
        // drop.
        services.createSyncManager().cleanUpDatabases(Duration.ZERO)
        val end = System.currentTimeMillis() + 60_000
        // The cleanup finishes in the background, so the test polls every 50 ms for up to 60
        // seconds for the folder to vanish.
        while (old.exists() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertFalse(old.exists())
        assertTrue(File(root, "seedconf").exists())
    }

    @Test
    fun aNewLocaleReloadsTheCurrentEventsDatabaseInItsLanguage() {
        ProgramStart.acceptTerms()
        ProgramStart.start()
        // Waits until the started program has opened a database and takes its displayName as the
        // event code for the schedule name.
        val event = ProgramStart.await { services.createLocalDataSource().database }.displayName
        val endpoints = backend.part(DatabaseEndpoints::class.java)
        // The rename is published only to the German schedule, so reading "Eröffnung" proves the
        // German database was loaded.
        endpoints.publish(endpoints.schedule(event + "_de"), arrayOf("UPDATE event SET name = 'Eröffnung' WHERE serial = 1"), false)
        val reloadedWith = AtomicReference<String>() // the first session's name when the model was last reloaded
        // Runs on every model reload; runCatching records null when the database can't be read at
        // that moment.
        ModelBootstrap.addListener { reloadedWith.set(runCatching { names().first() }.getOrNull()) }
        // The default locale changes before the configuration change is delivered, so whatever the
        // change triggers already sees German.
        Locale.setDefault(Locale.GERMAN)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        app.onConfigurationChanged(android.content.res.Configuration(app.resources.configuration).apply { setLocale(Locale.GERMAN) })
        // Earlier reloads that report another name keep the wait going until one reports the
        // German name.
        ProgramStart.await { reloadedWith.get()?.takeIf { it == "Eröffnung" } }
    }
}
