package app.ui2

import android.app.Activity
import androidx.fragment.app.Fragment
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/**
 * The screens that open from their routes at the program's start (Loader, then the panel
 * activity): scanner, interstitial, action links. The other screen jobs: ScreensContentJobTest,
 * MapsJobTest.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class ScreensJobTest {
    @After
    fun stop() = ProgramStart.stop()

    /**
     * A route opened the way a menu row or link opens it (ActionRouter, with the row's title), from a
     * fresh start behind the accepted terms.
     */
    private fun open(route: String): Activity = ProgramStart.route(route, null)

    private fun <T : Fragment> shown(activity: Activity, type: Class<T>): T = ProgramStart.fragment(activity, type)

    /** A code held in front of the camera (its stand-in) and tapped on the preview is read and kept for the screen before. */
    @Test
    fun scanners_tappedCodeIsRead() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(android.Manifest.permission.CAMERA)
        val activity = open("/barcode_scanner")
        shown(activity, ScannerFragment::class.java)
        val preview = shown(activity, BarcodeScannerFragment::class.java).requireView()
        scanner.ScanCamera.present("BADGE-42")
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) preview.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 5f, 5f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        ProgramStart.await { app.sync.SyncPrefs.getPreference("pref_scanner_code", "").takeIf { it == "BADGE-42" } }
    }

    @Test
    fun interstitial_imageInterstitialOpens() {
        shown(open("/interstitial_image"), InterstitialFragment::class.java)
    }

    /**
     * An event with an interstitial picture (INFO_interstitial_picture_local) shows it at the start, then goes on (native
     * graphics, as on a device: a picture setting the event lacks decodes to none instead of throwing).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun interstitial_pictureShowsAtTheStart() {
        ProgramStart.host()
        ProgramStart.acceptTerms()
        val endpoints = backend.EventBackend.get().part(backend.DatabaseEndpoints::class.java)
        endpoints.publish(endpoints.schedule("devcon26_en"), arrayOf("INSERT INTO settings_kv (key, value, default_value) " +
            "VALUES ('INFO_interstitial_picture_local', 'default_pin', NULL)"), false)
        val loader = Robolectric.buildActivity(com.selbero.azimov.Loader::class.java).setup().get()
        ProgramStart.awaitNextStarted(loader)!!
        val picture = loader.supportFragmentManager.findFragmentByTag("interstitial")!!.requireView()
        ProgramStart.await { picture.takeIf { it.visibility == android.view.View.VISIBLE } }
    }

    @Test
    fun dialogs_actionLinksOpen() {
        shown(open("/action_links"), ActionLinksFragment::class.java)
    }

    /** A banner whose picture load is handed to load (the callback gets the picture). */
    private fun banner(serial: Long, load: (app.util.MediaCache.BitmapCallback) -> Unit) = object : app.content.ContentItem {
        override fun getSerial() = serial
        override fun getImageUrl() = ""
        override fun name() = "Banner $serial"
        override fun loadDetails(ctx: android.content.Context, showCircle: Boolean, forPrint: Boolean, cb: app.util.MediaCache.BitmapCallback) = load(cb)
    }

    private fun picture() = android.graphics.Bitmap.createBitmap(4, 2, android.graphics.Bitmap.Config.ARGB_8888)

    /** Two banners shown above a list (the action links' list) take turns: the second shows after the rotation's interval. */
    @Test
    fun banners_twoBannersTakeTurns() {
        val links = shown(open("/action_links"), ActionLinksFragment::class.java)
        val loaded: (app.util.MediaCache.BitmapCallback) -> Unit = { it.onBitmapReady(null, picture(), true) }
        val gallery = com.selbero.azimov.view.BannerGallery(links, listOf(banner(1, loaded), banner(2, loaded)), 100)
        val host = links.requireView() as android.view.ViewGroup
        host.addView(gallery)
        try {
            ProgramStart.await { gallery.takeIf { it.displayedChild == 1 } }
        } finally {
            host.removeView(gallery)
        }
    }

    /** A gallery taken off the screen while its first banner still loads stays still once that banner has loaded: it loads no other. */
    @Test
    fun banners_galleryRemovedWhileItsBannerLoadsLoadsNoOther() {
        val links = shown(open("/action_links"), ActionLinksFragment::class.java)
        val loads = mutableListOf<app.util.MediaCache.BitmapCallback>()
        val gallery = com.selbero.azimov.view.BannerGallery(links, listOf(banner(1) { loads += it }, banner(2) { loads += it }), 100)
        val host = links.requireView() as android.view.ViewGroup
        host.addView(gallery)
        host.removeView(gallery)
        loads.single().onBitmapReady(null, picture(), true)
        Thread.sleep(500)
        ProgramStart.idle()
        org.junit.Assert.assertEquals(1, loads.size)
    }
}
