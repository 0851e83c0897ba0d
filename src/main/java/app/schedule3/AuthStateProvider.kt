/*
 * Reports authenticated when the attendee sync manager singleton holds a sync token, and not
 * authenticated otherwise.
 */
package app.schedule3

import app.sync.AttendeeSyncManager
import schedule.AuthenticationState

open class AuthStateProvider : AuthStateUseCase {
    override fun getAuthState(): AuthenticationState =
        if (AttendeeSyncManager.getInstance().hasSyncToken())  AuthenticationState.AUTHENTICATED else AuthenticationState.NOT_AUTHENTICATED
}
