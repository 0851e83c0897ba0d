package eventselection

import app.analytics.EventTracker
import app.analytics.TrackingEvent
import app.session2.AnalyticsComponent
import com.pritelor.core.model.ProductCore

/**
 * Tracks the event list's analytics events through the app's event tracker (AnalyticsComponent.getEventTracker()).
 */
class DefaultEventTracker : EventTracker {
    override fun <T : TrackingEvent> trackEvent(event: T, anonymize: (T) -> T) {
        ProductCore.getInstance().getComponent(AnalyticsComponent::class.java).eventTracker.trackEvent(event, anonymize)
    }
}
