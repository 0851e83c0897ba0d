/*
 * Supplies the current authentication state as a plain value rather than a stream.
 */
package app.schedule3

import schedule.AuthenticationState

interface AuthStateUseCase {
    fun getAuthState(): AuthenticationState
}
