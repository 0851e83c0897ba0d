/*
 * Exercises the location and bluetooth permission helpers and the radar screen's permission flow
 * under Robolectric. A JUnit rule starts the program behind the terms. Requests reach the system
 * through a fragment's activity, so the shadow activity's lastRequestedPermission shows what was
 * asked. The application shadow's grantPermissions grants as a user would. Answers return through
 * onRequestPermissionsResult with the request code each helper was built with: 7 for location and
 * 9 for bluetooth.
 */
package app.location2

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Application
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.test.core.app.ApplicationProvider
import app.beacon.TriggerType
import app.bluetooth.BluetoothPermissionRequest
import app.ui2.LocationPermissionFragment
import app.ui2.PrivacySettingsFragment
import com.selbero.azimov.ProgramStart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import radio.BeaconRadio

/**
 * Location and bluetooth permission helpers, on the privacy settings screen (/settings) that asks
 * for location: without the permissions they ask the system for them and report false; granted
 * answers read as true, and an answer to another request is not theirs (null).
 */
@RunWith(RobolectricTestRunner::class)
class PermissionHelpersJobTest {
    @get:Rule
    val program = ProgramStart.behindTerms()

    @Test
    fun helpersAskForTheirPermissionsAndReadTheAnswer() {
        val screen = ProgramStart.route("/settings", null)
        val fragment = ProgramStart.fragment(screen, PrivacySettingsFragment::class.java)
        // Request code 7 is what ties results to this helper; a result carrying code 9 is handed
        // to it below.
        val location = LocationPermissionHelper(7, "Location?", "Location always?", "Allow %s", "Only while in use")
        val bluetooth = BluetoothPermissionRequest(9, "Bluetooth?")
        // The application's shadow, used later to grant permissions outright.
        val app = shadowOf(ApplicationProvider.getApplicationContext<Application>())

        // (the system takes one request at a time: the bluetooth one stays open)
        assertFalse(bluetooth.requestPermissions(fragment))
        // Both bluetooth permissions go out in a single request, scan before connect.
        assertEquals(listOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT), shadowOf(screen).lastRequestedPermission.requestedPermissions.toList())
        // The true here comes from the two granted entries in the result array, since the
        // application holds neither permission until grantPermissions below.
        assertEquals(true, bluetooth.onRequestPermissionsResult(9, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED)))
        // Still false, because the bluetooth answer granted nothing about location.
        assertFalse(location.hasLocationPermission())

        app.grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
        // Once the permissions are held, requestPermission reports true.
        assertTrue(location.requestPermission(fragment))
        assertEquals(true, location.onRequestPermissionsResult(fragment, 7, intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED)))
        // A result for code 9 is not the location helper's own, so it answers null rather than
        // true or false.
        assertNull(location.onRequestPermissionsResult(fragment, 9, intArrayOf(PERMISSION_GRANTED)))
        assertTrue(location.hasLocationPermission() && bluetooth.hasPermissions())
    }

    /**
     * The radar (/around_me) asks for location; the system's refusal, handed to PermissionHelper, tells what was
     * denied (its denied message, the plural filled with the names).
     */
    @Test
    fun radarTellsItsLocationRefusal() {
        val main = ProgramStart.route("/around_me", null)
        ProgramStart.fragment(main, LocationPermissionFragment::class.java)
        // The radar fragment issues its own request, and await waits until the shadow has recorded
        // it.
        val request = ProgramStart.await { shadowOf(main).lastRequestedPermission }

        // One denied entry is fed back with the recorded code and permissions, the way the system
        // would deliver the answer.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        ProgramStart.await { ProgramStart.visibleTexts(main).takeIf { "Permission denied: Location permission message" in it } }
    }

    /** Granted on the radar's own request, location starts the beacon monitors: a sighted beacon's venue is listed there. */
    @Test
    fun radarListsTheVenueInRangeOnceLocationIsGranted() {
        val main = ProgramStart.route("/around_me", null)
        ProgramStart.fragment(main, LocationPermissionFragment::class.java)
        val request = ProgramStart.await { shadowOf(main).lastRequestedPermission }

        // Grants exactly the requested permissions, so any later check of held permissions agrees
        // with the granted result below.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        ProgramStart.await {
            // The sighting is sent again on every poll, since the monitors started by the grant
            // may not be listening when the first one arrives.
            BeaconRadio.sight("100", TriggerType.ARRIVAL, -60, "expo")
            ProgramStart.visibleTexts(main).takeIf { "Expo Floor" in it }
        }
    }
}
