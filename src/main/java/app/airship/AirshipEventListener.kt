/*
 * Implements the analytics service for Airship. start, track, screen, identify and group do
 * nothing. Only the opt-in and opt-out callbacks act, turning privacy feature 16 on or off inside
 * a UAirship.shared callback.
 */
package app.airship

import app.analytics2.AnalyticsService
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import com.urbanairship.UAirship
import session.User

class AirshipEventListener: AnalyticsService {

    override fun start(){
    }

    override fun track(event: Event){

    }

    override fun screen(screen: Screen){

    }

    override fun identify(user: User?){

    }

    override fun group(trackable: Trackable?){

    }

    // Privacy feature bit 16
    override fun onOptIn() {
        UAirship.shared {
            it.privacyManager.enable(16)
        }
    }

    override fun onOptOut() {
        UAirship.shared {
            it.privacyManager.disable(16)
        }
    }
}
