/*
 * Exposes the authentication state as a Flow for callers to observe.
 */
package app.discover.usecase

import kotlinx.coroutines.flow.Flow
import schedule.AuthenticationState

interface SessionFlowSource {
    fun getSessionFlow(): Flow<AuthenticationState>
}
