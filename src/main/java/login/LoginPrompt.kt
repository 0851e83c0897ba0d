/*
 * Hands authentication to the attendee sync manager and calls onLoggedIn from that request's
 * result callback.
 */
package login

import androidx.fragment.app.FragmentActivity
import app.event.EventDTO
import app.sync.AttendeeSyncManager

/**
 * The login prompt for an event that requires login: runs the app's authentication and calls
 * [onLoggedIn] once signed in. When login is not [required], a cancelled login goes on as well.
 */
object LoginPrompt {
    fun showLoginPrompt(event: EventDTO, activity: FragmentActivity, required: Boolean, onLoggedIn: () -> Unit) {
        // success is compared with true, so a null result counts as a failure; after a failure,
        // onLoggedIn runs only when login is optional.
        AttendeeSyncManager.getInstance().requestAuthentication(activity) { success ->
            if (success == true || !required) onLoggedIn()
        }
    }
}
