/*
 * Builds the list of cards for the today carousel and switches its content on the user's
 * authentication state. A lazily created state flow holds that state. Any state short of
 * authenticated maps to a single login prompt card, while an authenticated user gets up to four
 * running sessions followed by a schedule card. While the flow is collected, the instance is
 * registered on the event bus, and login or logout events refresh the state from the auth use
 * case, which switches the output.
 */
package session.today

import app.actions2.ActionsUseCase
import app.schedule3.AuthStateUseCase
import app.schedule4.Entity2 as ScheduleItem
import app.sync.AttendeeSyncManager
import app.bus.EventBus
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import schedule.AuthenticationState
import schedule.ScheduleItemDetail

open class TodayCarouselUseCase(
    private val semantics: SemanticsStrings,
    private val authUseCase: AuthStateUseCase,
    private val todaySessionUseCase: TodayCarouselSessionsUseCase,
)
{
    /**
     * Created on first use and seeded from the auth use case at that moment; a state flow ignores
     * a value equal to the current one, so an event that leaves the state unchanged yields no new
     * cards.
     */
    private val authState = lazy {
        MutableStateFlow(authUseCase.getAuthState())
    }

    /**
     * Registration runs on the main thread when collection starts, and unregistration runs under
     * NonCancellable so it still happens when the collector is cancelled. The empty catch swallows
     * any upstream error after unregistration has run, ending the flow silently.
     */
    open fun getCarouselCards(
        actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
    ): Flow<List<CarouselCard>>
    {
        // flatMapLatest cancels the previous card flow whenever the state changes, so a logout
        // stops the running-session subscription.
        return getAuthState()
            .flatMapLatest { state ->
            when (state)
            {
                AuthenticationState.AUTHENTICATING,
                AuthenticationState.REQUESTED,
                AuthenticationState.NOT_AUTHENTICATED ->
                {
                    getGuestCards()
                }
                AuthenticationState.AUTHENTICATED ->
                {
                    getLoggedIn(actionsUseCase)
                }
            }
        }
            .distinctUntilChanged()
            // Listen for login/logout events while the flow is collected
            .onStart { withContext(Dispatchers.Main) { EventBus.register(this@TodayCarouselUseCase) } }
            .onCompletion { withContext(NonCancellable + Dispatchers.Main) { EventBus.unregister(this@TodayCarouselUseCase) } }
            .catch { }
    }

    protected open fun getLoggedIn(
        actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
    ): Flow<List<CarouselCard>>
    {
        // The inputs flow emits once, so combine re-emits for every new session list. Example: six
        // running items give the four with the latest start times, followed by the schedule card;
        // no items give the schedule card alone. Nothing is emitted until the session flow
        // produces its first list.
        return flow {
                emit(
                    LoggedInInputs(
                        semantics.getScheduleCardHeader(),
                        semantics.getScheduleCardBody(),
                        semantics.getScheduleCardActionText()
                    )
                )
            }
            .combine(
                todaySessionUseCase
                    .getAllItems(actionsUseCase),
            ) { inputs, list ->
                list.sortedByDescending { it.startTime }
                    .take(4)
                    .map(this::toCarouselCard) + inputs
            }
    }

    /**
     * Items of the aliased ScheduleItem type become session cards; any other detail becomes a
     * generic card.
     */
    private fun toCarouselCard(
        pair: ScheduleItemDetail,
    ): CarouselCard
    {
        return when (pair)
        {
            is ScheduleItem -> SessionCard(pair)
            else -> GenericCard(pair)
        }
    }

    protected open fun getGuestCards(): Flow<List<CarouselCard>>
    {
        return flowOf(
            listOf(
                SimpleCard(
                    semantics.getLoginCardHeader(),
                    semantics.getLoginCardBody(),
                    semantics.getLoginCardActionText()
                )
            )
        )
    }

    /**
     * Returns the mutable flow itself, so subclasses can read it or push states into it.
     */
    protected fun getAuthState(): MutableStateFlow<AuthenticationState>
    {
        return this.authState.value
    }

    /**
     * Re-reads the state from the auth use case instead of trusting the event; this and the logout
     * handler only fire while the carousel flow is being collected.
     */
    @Subscribe
    fun onAttendeeLogin(event: AttendeeSyncManager.UserLoggedInEvent)
    {
        getAuthState().value = authUseCase.getAuthState()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeSyncManager.LogoutCompletedEvent)
    {
        getAuthState().value = authUseCase.getAuthState()
    }
}
