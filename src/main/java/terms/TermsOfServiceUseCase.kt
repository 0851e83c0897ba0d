/*
 * Keeps the user's terms-of-service acceptance as a boolean preference and tracks each acceptance
 * as an analytics event carrying the terms URI.
 */
package terms

import android.net.Uri
import app.adapter.PreferenceStore
import app.analytics.TrackingEvent
import app.content.GlobalPrefs
import app.session2.ScreenView

open class TermsOfServiceUseCase(private val analyticsComponent: ScreenView,
                                 private val config: TermsOfServiceConfig = TermsOfServiceConfig(),
                                 private val preference: PreferenceStore = GlobalPrefs.getInstance()) {

    open fun recordAcceptance(tosUri: Uri) {
        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, true)

        analyticsComponent.eventTracker.trackEvent(TosAcceptedEvent(tosUri))
    }

    open fun revokeAcceptance() {
        preference.putBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
    }

    /**
     * Acceptance is needed only when the gate is enabled and the stored flag is not true. An unset
     * flag reads as false, so with the gate on, a fresh install needs acceptance. With the gate
     * off the result is false whatever the flag holds.
     */
    open fun needsAcceptance(): Boolean {
        return config
                .isTosEnabled()
                && !preference.getBoolean(PREF_TERMS_OF_SERVICE_ACCEPTED, false)
    }

    /**
     * Event named by EVENT_NAME whose single property, tosUrl, holds the accepted URI.
     */
    class TosAcceptedEvent(tosUri: Uri) : TrackingEvent {

        private val eventName = EVENT_NAME
        private val params = mapOf("tosUrl" to tosUri)

        override val name: String
            get() = eventName

        override val properties: Map<String, Any>
            get() = params
    }

    companion object {
        private const val EVENT_NAME = "tos_accepted.v1"
        private const val PREF_TERMS_OF_SERVICE_ACCEPTED = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
    }
}
