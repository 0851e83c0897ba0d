/*
 * Exposes the attendee's sign-in state as one lazily created StateFlow shared by all collectors.
 * The first collector registers this object on the EventBus and the last one to finish unregisters
 * it. While registered, login, logout and profile events each re-read the state into the flow.
 */
package app.discover.usecase

import app.bus.EventBus
import com.squareup.otto.Subscribe
import schedule.AuthenticationState
import app.schedule3.AuthStateUseCase
import app.sync.AttendeeSyncManager.LogoutCompletedEvent
import app.sync.AttendeeSyncManager.ProfileChangedEvent
import app.sync.AttendeeSyncManager.UserLoggedInEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.withContext

/** Flow source for the current sign-in state of the attendee. */
class GetDiscoverAuthStateUseCase(
    private val authUseCase: AuthStateUseCase,
) : SessionFlowSource {
    private val stateLazy =
        lazy {
            MutableStateFlow(authUseCase.getAuthState())
        }

    /** Number of active collectors; only read and changed on the main thread. */
    private var collectorCount = 0

    override fun getSessionFlow(): Flow<AuthenticationState> {
        return stateLazy.value
            .asStateFlow()
            .onSubscription {
                // Re-read on every subscription, because events sent while nobody was collecting
                // were not received.
                stateLazy.value.value = authUseCase.getAuthState()
                // Listen for attendee events while the flow is collected
                withContext(Dispatchers.Main) {
                    // Post-increment: only the collector that moves the count from 0 to 1
                    // registers, so later collectors don't register again.
                    if (collectorCount++ == 0) {
                        EventBus.register(this@GetDiscoverAuthStateUseCase)
                    }
                }
            }.onCompletion {
                withContext(Dispatchers.Main) {
                    // Pre-decrement: with two collectors, the first to finish takes the count to 1
                    // and keeps listening, and the second takes it to 0 and unregisters.
                    if (--collectorCount == 0) {
                        EventBus.unregister(this@GetDiscoverAuthStateUseCase)
                    }
                }
            }
    }

    @Subscribe
    fun onAttendeeLogin(event: UserLoggedInEvent) {
        stateLazy.value.value = authUseCase.getAuthState()
    }

    @Subscribe
    fun onAttendeeLogout(event: LogoutCompletedEvent) {
        stateLazy.value.value = authUseCase.getAuthState()
    }

    @Subscribe
    fun onAttendeeProfileUpdated(event: ProfileChangedEvent) {
        stateLazy.value.value = authUseCase.getAuthState()
    }
}
