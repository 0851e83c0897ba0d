package app.ui2

import android.view.View
import android.widget.TextView
import androidx.core.view.allViews
import androidx.test.core.app.ApplicationProvider
import app.content.CachePrefs
import app.content.PreferenceStore
import app.resources.Settings
import app.sync.MapTileDownloader
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The maps job: "/map" opens the venue map host, whose map (Google Play services', not their "missing"
 * notice) shows a marker for each venue of the event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class MapsJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Test
    fun maps_venueMapShowsTheVenues() {
        val shown = ProgramStart.route("/map?title=Map", null)
        ProgramStart.fragment(shown, VenueHostFragment::class.java)
        ProgramStart.await { maps.MapRenderer.shownMarkers().map { it.title }.takeIf { "Main Hall" in it && "Expo Floor" in it } }
        assertTrue(ProgramStart.visibleTexts(shown).none { "Google Play services" in it })
    }

    /** With the event's "share my pin" on, the map's share action adds a pin (the map's pin marker) at the centre and says so. */
    @Test
    fun maps_shareMyPinAddsAPin() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        CachePrefs.getInstance().putBoolean(Settings.cacheKey("CONFIG_share_my_pin"), true)
        val shown = ProgramStart.route("/map?title=Map", main)
        val share = ProgramStart.await { shown.window.decorView.allViews.firstOrNull { it is TextView && it.text == "SHARE LOCATION LABEL" } }
        generateSequence(share) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        ProgramStart.await { maps.MapRenderer.shownMarkers().takeIf { pins -> pins.any { it.title == "Pin default label" } } }
        assertTrue("Pin added message" in ProgramStart.visibleTexts(shown))
    }

    /** A downloaded overlay archive whose entry is damaged does not unzip, and is not kept as downloaded. */
    @Test
    fun maps_aDamagedOverlayArchiveIsNotKeptAsDownloaded() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val url = "https://maps.example/overlays/hall.zip"
        val archive = File(context.cacheDir, "hall.zip")
        ZipOutputStream(archive.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("hall/0/0/0.png"))
            zip.write(ByteArray(8192) { (it * 31 % 251).toByte() })
            zip.closeEntry()
        }
        val bytes = archive.readBytes()
        bytes[60] = (bytes[60].toInt() xor 0xFF).toByte()
        archive.writeBytes(bytes)

        assertNull(MapTileDownloader.unzipOverlay(context, archive, null, url))
        assertFalse(PreferenceStore.getDefault().contains(MapTileDownloader.getDownloadedKey(url)))
    }

    /** Two maps asking for the same overlay while it downloads are both told how it ended (here: the stand-in has none). */
    @Test
    fun maps_twoRequestsForOneOverlayAreBothAnswered() {
        ProgramStart.start()
        // as in a process of its own: no listeners of the maps that the other cases left open
        MapTileDownloader::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val url = "https://127.0.0.1:38471/overlays/hall.zip"
        val results = java.util.concurrent.ConcurrentHashMap<String, Boolean>()
        MapTileDownloader.requestDownload(context, url) { success, _, _ -> results["first"] = success }
        MapTileDownloader.requestDownload(context, url) { success, _, _ -> results["second"] = success }
        ProgramStart.await { results["second"] }
        assertEquals(false, results["first"])
    }
}
