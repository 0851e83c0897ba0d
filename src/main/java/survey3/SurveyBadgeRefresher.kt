/*
 * Extends NavigationComponent with three Otto handlers. They run only while an instance is
 * registered on the bus.
 */
package survey3

import app.sync.AttendeeSyncManager
import com.squareup.otto.Subscribe
import navigation.NavigationComponent

/**
 * The navigation component of the proxy app: the menu (with the surveys' item and its badge) is
 * also rebuilt once an attendee sync, which syncs the surveys too, has completed.
 * Otto looks up handlers on the registered object's own class only, so the inherited login and
 * logout handlers are declared here again.
 */
open class SurveyBadgeRefresher : NavigationComponent() {

    @Subscribe
    fun onSurveysSynced(event: AttendeeSyncManager.SyncCompletedEvent) {
        // Subscribing to the navigation again is what rebuilds the menu from the freshly synced
        // data.
        subscribeToNavigation()
    }

    /**
     * Forwards the event to the inherited handler unchanged; the logout handler below does the
     * same.
     */
    @Subscribe
    fun onLogin(event: AttendeeSyncManager.UserLoggedInEvent) = onAttendeeLogin(event)

    @Subscribe
    fun onLogout(event: AttendeeSyncManager.LogoutCompletedEvent) = onAttendeeLogout(event)
}
