/*
 * Forwards each tracking event and its anonymizing function to the ScreenView component's tracker,
 * which is looked up from the core singleton on every call rather than held.
 */
package eventselection

import app.analytics.EventTracker
import app.analytics.TrackingEvent
import app.session2.ScreenView
import com.pritelor.core.model.ProductCore

/**
 * Tracks the event list's analytics events through the app's event tracker (ScreenView.getEventTracker()).
 */
class DefaultEventTracker : EventTracker {
    override fun <T : TrackingEvent> trackEvent(event: T, anonymize: (T) -> T) {
        ProductCore.getInstance().getComponent(ScreenView::class.java).eventTracker.trackEvent(event, anonymize)
    }
}
