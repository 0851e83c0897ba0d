package app.beacon

import analytics.Nav
import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.allViews
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.beacon2.BeaconDebugFragment
import app.resources.R
import app.ui2.LocationPermissionFragment
import app.ui2.VenueHostFragment
import app.util.ActionRouter
import app.util.AppUtils
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.HostController
import com.selbero.azimov.ProgramStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import radar.RadarFragment
import radio.BeaconRadio
import java.time.Duration

/**
 * Beacons: the radio (a stand-in) sights the expo hall's beacon (seed: device major 100, arrival
 * action A1 linked to venue 3); the action fires once with its alert on the main screen, its venue
 * comes in range and the radar (/around_me) lists it, and both venues once Room A's beacon (major
 * 200, venue 2) is sighted too.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = HostController::class)
class BeaconJobTest {
    @After
    fun stop() = ProgramStart.stop()

    @Before
    fun allowLocation() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @Test
    fun beacons_aSightedBeaconTriggersItsActionAndTheRadar() {
        val main = ProgramStart.route("/around_me", null)
        ProgramStart.fragment(main, RadarFragment::class.java)
        val beacons = ProductCore.getInstance().getComponent(BeaconComponent::class.java)

        // the radio runs once the event's settings enable beacons; a sighting then reaches the controller
        val inRange = ProgramStart.await {
            BeaconRadio.sight("100", TriggerType.ARRIVAL, -60, "expo")
            beacons.beaconSettings.activeRegions.singleOrNull()
        }
        assertEquals(3L, inRange.serial)
        // the main screen shows the action's alert (AlertInfoHandler's snackbar)
        ProgramStart.await { main.window.decorView.allViews.filterIsInstance<TextView>().firstOrNull { it.text.toString() == "Welcome to the expo hall" } }
        assertEquals(setOf("A1"), beacons.beaconSettings.triggerTimes.keys)
        // the radar lists the venue in range, then both once the second beacon (venue 2) is sighted
        ProgramStart.fragment(main, LocationPermissionFragment::class.java)
        ProgramStart.await { ProgramStart.visibleTexts(main).takeIf { "Expo Floor" in it } }
        BeaconRadio.sight("200", TriggerType.ARRIVAL, -60, "room")
        ProgramStart.await { ProgramStart.visibleTexts(main).takeIf { it.containsAll(listOf("Room A", "Expo Floor")) } }
    }

    /** The beacon debug screen simulates an arrival at a beacon (through the controller) and its status check lists the setup. */
    @Test
    fun beaconDebug_simulatesATriggerAndDiagnosesTheSetup() {
        val main = ProgramStart.route("/beacon_debug", null)
        val debug = ProgramStart.fragment(main, BeaconDebugFragment::class.java).requireView()
        val beacons = ProductCore.getInstance().getComponent(BeaconComponent::class.java)
        debug.findViewById<EditText>(R.id.beacon_debug_trigger_test_beacon_id_label).setText("100")
        debug.findViewById<RadioButton>(R.id.beacon_debug_trigger_test_radio_entered).isChecked = true

        ProgramStart.await {
            debug.findViewById<Button>(R.id.beacon_debug_trigger_test_button_trigger).performClick()
            beacons.beaconSettings.triggerTimes["A1"]
        }
        val status = ProgramStart.route("/beacon_debug_status", main)
        ProgramStart.await { ProgramStart.visibleTexts(status).takeIf { it.containsAll(listOf("Beacon service", "Service(s) setup")) } }
    }

    /** An alert's action button opens the alert's link; its cancel link is for closing the alert without the action (AlertInfoHandler). */
    @Test
    fun alerts_theActionOpensItsLinkAndNotTheCancelLink() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start() as FragmentActivity
        ActionRouter.routeDefault(Nav(Uri.parse("/alert?alert_message=Doors%20open&alert_ok=Open&alert_nav=%2Fabout&alert_cancel_url=%2Fmap")))
        val open = ProgramStart.await { main.window.decorView.allViews.filterIsInstance<Button>().firstOrNull { it.text.toString().equals("Open", true) } }
        open.performClick()
        // the snackbar slides away after the tap; what either link opened shows in the main screen or in a screen it starts
        val opened = mutableListOf<String>()
        fun fragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + fragments(it.childFragmentManager.fragments) }
        ProgramStart.await {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            generateSequence { shadowOf(main).nextStartedActivity }.forEach { opened += it.extras?.get("navigation").toString() }
            opened += fragments(main.supportFragmentManager.fragments).map { it.javaClass.name }
            opened.takeIf { it.any { name -> "about" in name.lowercase() } }
        }
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); ProgramStart.idle() }
        generateSequence { shadowOf(main).nextStartedActivity }.forEach { opened += it.extras?.get("navigation").toString() }
        opened += fragments(main.supportFragmentManager.fragments).map { it.javaClass.name }
        assertFalse(opened.toString(), opened.any { "/map" in it || it == VenueHostFragment::class.java.name })
    }

    /** Declining the system's prompt to turn Bluetooth on (asked while it is off) reports false. */
    @Test
    fun bluetooth_aDeclinedPromptReportsFalse() {
        ProgramStart.acceptTerms()
        val main = ProgramStart.start()
        var result: Boolean? = null
        AppUtils.registerBluetoothStateListener(main) { result = it }
        val prompt = ProgramStart.await { shadowOf(main).nextStartedActivityForResult?.takeIf { it.intent.action == BluetoothAdapter.ACTION_REQUEST_ENABLE } }

        shadowOf(main).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null)
        assertEquals(false, ProgramStart.await { result })
    }
}
