/*
 * Signs an attendee in and checks SyncPrefs: the password reads back plain, while the event's
 * preferences file holds a different value under the same key. Then it opens the Today screen and
 * waits for a file to appear in the image cache directory.
 */
package app.content

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.sync.SyncPrefs
import app.today.TodayFragment
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The program's stores: the signed-in attendee's credentials go to the event's encrypted preferences
 * (SyncPrefs -> SecurePreferences: ciphertext on disk, plain when read), and the Today screen's
 * header image goes to the image loader's disk cache. (The event's key-value settings table:
 * ContentModelJobTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class StoresJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun theCredentialsAreKeptEncryptedInTheEventsPreferences() {
        ProgramStart.start()
        val context = ApplicationProvider.getApplicationContext<Context>()
        ProgramStart.logIn(context)

        // the password is a sync key: kept in the event's secure preferences, as ciphertext
        assertEquals("demo", SyncPrefs.getPreference("Sync_password", ""))
        // The event code from AppInfoProvider names the preferences file, so the raw file for this
        // event is read.
        val event = ProductCore.getInstance().getAppComponent(AppInfoProvider::class.java).buildAppInfo().eventCode
        val onDisk = context.getSharedPreferences("com.pritelor.core.preferences.$event", Context.MODE_PRIVATE).all
        // The key must exist on disk and its raw value must differ from the plain password.
        assertTrue(onDisk.containsKey("Sync_password") && onDisk["Sync_password"] != "demo")
    }

    @Test
    fun theTodayHeaderImageIsKeptInTheDiskCache() {
        ProgramStart.fragment(ProgramStart.route("/today", null), TodayFragment::class.java)
        // The image cache directory sits under the app's cache directory.
        val cache = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "image_cache")
        // Waits until a file whose name ends in ".1" appears there.
        ProgramStart.await { cache.listFiles()?.firstOrNull { it.name.endsWith(".1") } }
    }
}
