/*
 * Drives Airship as the app's push backend. Opt-in state is stored by the base service and
 * mirrored into Airship's privacy feature 4 and its user-notification flag. Registration turns
 * location updates on or off, with request options built from the push config. Work that needs
 * Airship runs in UAirship.shared callbacks, and start() moves its setup onto the injected
 * coroutine scope. By default that is an IO scope whose SupervisorJob keeps one failed launch from
 * cancelling the others. isAirshipEnabled gates the token and the opted-in getter, so they read as
 * null or false while the config disables Airship or it is not flying.
 */
package app.airship

import app.bus.EventBus
import app.events.ChannelCreatedEvent
import app.push.PushConfig
import app.evnono.BasePushService
import app.resources.R
import app.util.Logger
import com.urbanairship.UAirship
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.MessageCenter
import com.selbero.azimov.Controller
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

open class UrbanAirshipPushService(
    config: PushConfig,
    private val coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob()
    )
) : BasePushService(config) {
    override fun isSupported(): Boolean {
        return isAirshipEnabled() && AirshipLocationManager.shared().isLocationUpdatesEnabled()
    }

    override fun setRegistrationEnabled(b: Boolean) {
        UAirship.shared {
            // Only an enable with location turned on in config builds new request options. A
            // disable always turns updates off, and an enable without location config leaves the
            // current state untouched.
            if (config.isLocationEnabled && b) {
                // Location request priority for the configured accuracy
                val priority: Int = when (config.locationAccuracy) {
                    "high" -> 1
                    "low" -> 3
                    "minimal" -> 4
                    else -> 2
                }
                val request = LocationRequestOptions.Builder()
                    .setPriority(priority)
                    .setMinDistance(config.locationDistance)
                    .setMinTime(config.locationInterval, TimeUnit.SECONDS)
                    .build()
                AirshipLocationManager.shared().setLocationRequestOptions(request)
                AirshipLocationManager.shared().setLocationUpdatesEnabled(true)

            } else if (!b) {
                AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
            }
        }
    }

    override fun getPushToken(): String? {
        return if (isAirshipEnabled()) UAirship.shared().channel.getId() else null
    }

    /**
     * Reads true only when the base value is true and Airship is enabled. The setter always stores
     * into the base first, then pushes the value to Airship only if the config enables it.
     */
    override var isOptedIn: Boolean
        get() = super.isOptedIn && isAirshipEnabled()
        set(b) {
        super.isOptedIn = b
        if (config.isEnabled) {
            UAirship.shared {
                if (b) {
                    it.privacyManager.enable(4)
                } else {
                    it.privacyManager.disable(4)
                }
                it.getPushManager().setUserNotificationsEnabled(b)
            }
        }
        }

    override fun getDeviceId(): String {
        return "ua_id"
    }

    override fun start() {
        UAirship.shared {
            coroutineScope.launch {
                val privacyManager = it.privacyManager
                // Enable every privacy feature bit
                it.privacyManager.setEnabledFeatures(255)

                // This runs after the full mask is set, so feature 4 ends up matching the stored
                // opt-in; in the other order the mask would turn it back on.
                if (super.isOptedIn) {
                    privacyManager.enable(4)
                } else {
                    privacyManager.disable(4)
                }

                it.getPushManager().setUserNotificationsEnabled(super.isOptedIn)

                val applicationId: String = Controller
                    .getContext()
                    .getString(R.string.app_name)

                Logger.warning("UrbanAirshipPushService", applicationId + " UrbanAirship - Channel Id: " + it.channel.getId())
                // Every time the inbox listener fires, a ChannelCreatedEvent is posted on the
                // event bus.
                MessageCenter.shared().getInbox().addListener {
                    EventBus.post(ChannelCreatedEvent())
                }
            }
        }
    }

    open fun isAirshipEnabled(): Boolean {
        return config.isEnabled && UAirship.isFlying()
    }
}
