package app.map.dialog

import android.app.AlertDialog
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import app.content.CachePrefs
import app.content.UserLocationStore
import app.resources.Settings
import app.util.MapPinUtils
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Maps: the map fragment, added bare with a listener the way its map screen adds it, shows on the main screen and
 * tells the listener once its activity is created, so that the screen can ask for the map (the map renderer's
 * stand-in, stubs/maps/MapRenderer, hands it over).
 */
@RunWith(RobolectricTestRunner::class)
class MapDialogJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun shownMapTellsItsListener() {
        val main = ProgramStart.start() as FragmentActivity
        var told = false
        val map = MapDialogFragment().apply { setDismissListener { told = true } }
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, map).commit()
        ProgramStart.await { told.takeIf { it } }
        ProgramStart.fragment(main, MapDialogFragment::class.java)
    }

    /** A tapped pin's options, then its type dialog: the type picked there is stored with the pin, as its pins are read back. */
    @Test
    fun pinTypePickedInTheDialogIsStoredWithThePin() {
        val main = ProgramStart.start() as FragmentActivity
        CachePrefs.getInstance().putString(Settings.cacheKey("my_pin_marker_labels"), "Pin,Flag")
        CachePrefs.getInstance().putString(Settings.cacheKey("my_pin_marker_resources"), "default_pin,app_icon")
        val at = LatLng(51.5, -0.12)
        val id = MapPinUtils.savePin(main, "My pin", at, "default_pin")
        lateinit var map: GoogleMap
        maps.MapRenderer.getMapAsync(main) { map = it }
        val pin = map.addMarker(PinDialogs.createPinOptions(main, at, "default_pin", "My pin", id))!!

        PinDialogs.showPinOptionsDialog(main, pin, id, map)
        choose("Pin type option")
        choose("Flag")
        val store = UserLocationStore().apply { openDatabase(main) }
        val icon = store.queryUserLocations().use { it.moveToFirst(); it.getString(4) }
        store.closeDatabase()
        assertEquals("app_icon", icon)
    }

    /** Taps the row of the shown list dialog with that label. */
    private fun choose(label: String) {
        val (list, row) = ProgramStart.await {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.listView?.let { list: ListView ->
                (0 until list.adapter.count).firstOrNull { list.adapter.getItem(it).toString() == label }?.let { list to it }
            }
        }
        list.performItemClick(null, row, 0L)
    }
}
