/*
 * Forwards analytics calls to every added service, and drops tracking calls unless isShown is set.
 * show and hide flip the flag and notify every service, while reset is forwarded whatever the flag
 * is. A service added after show is started but is not sent onOptIn.
 */
package app.tracking

import app.analytics2.AnalyticsService
import app.analytics2.Event
import app.analytics2.Screen
import app.analytics2.Trackable
import java.util.concurrent.CopyOnWriteArrayList
import session.User

/**
 * Hands screens, events, the user and groups to every analytics service added, while tracking is
 * shown (opted in). Each service is started when it is added.
 */
open class ToolbarState {
    /**
     * A copy-on-write list lets iteration go on while another thread adds a service.
     */
    private val services = CopyOnWriteArrayList<AnalyticsService>()

    /**
     * Volatile, so a flag change made on one thread is seen by tracking calls on other threads.
     */
    @Volatile
    var isShown = false
        private set

    open fun add(service: AnalyticsService) {
        services.add(service)
        service.start()
    }

    open fun show() {
        isShown = true
        services.forEach { it.onOptIn() }
    }

    open fun hide() {
        isShown = false
        services.forEach { it.onOptOut() }
    }

    open fun reset() {
        services.forEach { it.reset() }
    }

    open fun trackScreen(screen: Screen) {
        if (isShown) services.forEach { it.screen(screen) }
    }

    open fun trackEvent(event: Event) {
        if (isShown) services.forEach { it.track(event) }
    }

    open fun setUser(user: User?) {
        if (isShown) services.forEach { it.identify(user) }
    }

    open fun trackTrackable(trackable: Trackable?) {
        if (isShown) services.forEach { it.group(trackable) }
    }
}
