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
import com.urbanairship.messagecenter.MessageCenter as g_2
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
    /**
     * True only when Airship is enabled and location updates are on.
     */
    override fun isSupported(): Boolean {
        return isAirshipEnabled() && AirshipLocationManager.shared().isLocationUpdatesEnabled()
    }

    override fun setRegistrationEnabled(b: Boolean) {
        UAirship.O {
            // Location options are applied only when location is configured and registration is
            // enabled; enabling without location configured leaves updates unchanged.
            if (config.isLocationEnabled && b) {
                // Location request priority for the configured accuracy
                val priority: Int = when (config.locationAccuracy) {
                    "high" -> 1
                    "low" -> 3
                    "minimal" -> 4
                    else -> 2
                }
                val request = LocationRequestOptions.Builder()
                    .g(priority)
                    .e(config.locationDistance)
                    .f(config.locationInterval, TimeUnit.SECONDS)
                    .build()
                AirshipLocationManager.shared().setLocationRequestOptions(request)
                AirshipLocationManager.shared().setLocationUpdatesEnabled(true)

            } else if (!b) {
                AirshipLocationManager.shared().setLocationUpdatesEnabled(false)
            }
        }
    }

    /**
     * Null when Airship is disabled or not yet ready, so no channel is read before takeoff.
     */
    override fun getPushToken(): String? {
        return if (isAirshipEnabled()) UAirship.M().channel.A() else null
    }

    override var isOptedIn: Boolean
        get() = super.isOptedIn && isAirshipEnabled()
        set(b) {
        super.isOptedIn = b
        // The base opt-in state is stored first, even when push is disabled in config.
        if (config.isEnabled) {
            UAirship.O {
                if (b) {
                    it.privacyManager.d(4)
                } else {
                    it.privacyManager.c(4)
                }
                it.B().X(b)
            }
        }
        }

    override fun getDeviceId(): String {
        return "ua_id"
    }

    /**
     * Runs off the calling thread: turns on all features, then reapplies the stored opt-in state
     * so feature 4 matches it.
     */
    override fun start() {
        UAirship.O {
            coroutineScope.launch {
                val privacyManager = it.privacyManager
                // Enable every privacy feature bit
                it.privacyManager.j(255)

                if (super.isOptedIn) {
                    privacyManager.d(4)
                } else {
                    privacyManager.c(4)
                }

                it.B().X(super.isOptedIn)

                val applicationId: String = Controller
                    .getContext()
                    .getString(R.string.app_name)

                Logger.warning("UrbanAirshipPushService", applicationId + " UrbanAirship - Channel Id: " + it.channel.A())
                // Posts the channel event from this callback rather than immediately after launch.
                g_2.k().g().c {
                    EventBus.post(ChannelCreatedEvent())
                }
            }
        }
    }

    open fun isAirshipEnabled(): Boolean {
        return config.isEnabled && UAirship.H()
    }
}
