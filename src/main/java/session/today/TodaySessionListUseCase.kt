/*
 * Produces today's schedule as a map from page group to items, switching source whenever the
 * sign-in state changes. getAllItems watches authState, which the two bus handlers refresh, so the
 * inner flow is rebuilt on each login or logout. Signed-in users get upcoming sessions passed
 * through a chain of Rx transformers; others get a single sign-in placeholder for today. Bus
 * registration lasts only as long as the returned flow is collected.
 */
package session.today

import app.action.ActionEntry
import app.actions2.ActionsUseCase
import app.schedule3.ActionFilterUseCase
import app.schedule3.AuthStateUseCase
import app.sync.AttendeeSyncManager
import app.bus.EventBus
import data.catalog.EventTypeUseCase
import data.catalog.GroupedFilterUseCase
import data.catalog.SessionTypeSource
import com.squareup.otto.Subscribe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.withContext
import schedule.AuthenticationState
import schedule.PageKey
import schedule.ScheduleItem
import schedule.ScheduleItemDetail
import java.time.ZonedDateTime
import java.time.temporal.ChronoUnit

open class TodaySessionListUseCase(
    protected val semantics: SemanticsStrings,
    protected val authUseCase: AuthStateUseCase,
    private val allTemporalItemsUseCase: SessionTypeSource,
    private val extraDataUseCase: EventTypeUseCase,
    private val actionActivePredicates: () -> Set<ActionEntry>,
    private val currentTimeFlow: CurrentTimeFlow,
    private val grouper: GroupedFilterUseCase = TodaySessionsTransformer(
        semantics,
        currentTimeFlow::value
    ),
) {

    /**
     * Seeded from authUseCase when first accessed, which happens on the first collection.
     */
    protected val authState: MutableStateFlow<AuthenticationState> by lazy {
        MutableStateFlow(authUseCase.getAuthState())
    }

    open fun getAllItems(actionsUseCase: ActionsUseCase<ScheduleItemDetail>): Flow<Map<PageKey, List<ScheduleItem>>> {
        // flatMapLatest cancels the previous inner flow, so a logout stops the signed-in pipeline
        // before the placeholder flow starts.
        return authState.flatMapLatest { authState ->
            when (authState) {
                AuthenticationState.AUTHENTICATING,
                AuthenticationState.NOT_AUTHENTICATED,
                AuthenticationState.REQUESTED -> sessionsLoggedOut()
                AuthenticationState.AUTHENTICATED -> sessionsLoggedIn(actionsUseCase)
            }
        }.onStart {
            // Listen for login/logout events only while the flow is collected
            withContext(Dispatchers.Main) {
                EventBus.register(this@TodaySessionListUseCase)
            }
        }
        .onCompletion {
            // NonCancellable lets unregister still run when collection ends by cancellation;
            // without it withContext would throw at once and leave this object registered on the
            // bus.
            withContext(NonCancellable + Dispatchers.Main) {
                EventBus.unregister(this@TodaySessionListUseCase)
            }
        }
    }

    protected open fun sessionsLoggedIn(actionsUseCase: ActionsUseCase<ScheduleItemDetail>): Flow<Map<PageKey, List<ScheduleItem>>> {
        return allTemporalItemsUseCase.fetchTypes().asFlow()
            .combine(currentTimeFlow.flow()) { sessions: List<ScheduleItemDetail>, time: ZonedDateTime ->
                // Keep sessions starting from now until the end of the next day
                val zoneId = time.zone
                val minTime = time
                // Example: at 10:30 on day D this gives midnight at the start of D+2, so the
                // window covers the rest of today plus all of tomorrow.
                val maxTime = time.plusDays(2).truncatedTo(ChronoUnit.DAYS)
                sessions
                        .filter {
                            val zonedTime = it.startTime.toOffsetDateTime().atZoneSameInstant(zoneId)
                            // Sessions that started before the current time are dropped.
                            zonedTime >= minTime && zonedTime < maxTime
                        }
            }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterUseCase(actionActivePredicates()))
            .compose(grouper)
            .asFlow()
    }

    protected open fun sessionsLoggedOut(): Flow<Map<PageKey, List<ScheduleItem>>> {
        return currentTimeFlow.flow().map { time ->
            val today = time.truncatedTo(ChronoUnit.DAYS)
            mapOf(
                    TodaySessionListGroup(semantics.getTodayHeader(), today) to
                            listOf(TodaySessionListEmpty(semantics.getSignInSection(), today))
            )
        }
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeSyncManager.UserLoggedInEvent) {
        // Re-reads the state rather than assuming it; an unchanged value leaves the StateFlow
        // alone, so duplicate events do not restart the flow.
        authState.value = authUseCase.getAuthState()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeSyncManager.LogoutCompletedEvent) {
        authState.value = authUseCase.getAuthState()
    }
}
