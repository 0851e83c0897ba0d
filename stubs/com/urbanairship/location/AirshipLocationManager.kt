// Stand-in for Urban Airship's AirshipLocationManager (not served): whether location updates are
// on and with which options. The device's location radio is not simulated.
package com.urbanairship.location

class AirshipLocationManager private constructor() {
    private var updatesEnabled = false
    var requestOptions: LocationRequestOptions = LocationRequestOptions.Builder().build()
        private set

    fun isLocationUpdatesEnabled(): Boolean = updatesEnabled

    fun setLocationUpdatesEnabled(enabled: Boolean) {
        updatesEnabled = enabled
    }

    fun setLocationRequestOptions(options: LocationRequestOptions) {
        requestOptions = options
    }

    companion object {
        private val shared = AirshipLocationManager()

        @JvmStatic
        fun shared(): AirshipLocationManager = shared
    }
}
