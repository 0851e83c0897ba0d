// Stand-in for Urban Airship's Autopilot (not served). automaticTakeOff reads the class named by
// the manifest's "com.urbanairship.autopilot" meta-data, builds its config and takes off; the
// library's own start provider calls it (stubs AirshipProvider).
package com.urbanairship

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

abstract class Autopilot {
    open fun createAirshipConfigOptions(context: Context): AirshipConfigOptions? = null

    open fun onAirshipReady(airship: UAirship) {}

    companion object {
        const val AUTOPILOT_KEY = "com.urbanairship.autopilot"

        @JvmStatic
        fun automaticTakeOff(context: Context) {
            if (UAirship.isFlying()) return
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            val name = info.metaData?.getString(AUTOPILOT_KEY) ?: return
            val autopilot = try {
                Class.forName(name).getDeclaredConstructor().newInstance() as Autopilot
            } catch (e: ClassNotFoundException) {
                Log.e("Airship", "Autopilot class not found: $name")
                return
            }
            // A null config means no take-off here, whereas Airship's takeOff loads the options
            // from airshipconfig.properties when given null.
            val options = autopilot.createAirshipConfigOptions(context) ?: return
            UAirship.takeOff(context, options) { autopilot.onAirshipReady(it) }
        }
    }
}
