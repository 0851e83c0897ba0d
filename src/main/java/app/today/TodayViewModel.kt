/*
 * Holds the Today screen's state and updates it from view intents. Each intent passed to onIntent
 * is queued in a channel, turned by dispatchIntent into a flow of reducer functions, and all these
 * flows are merged and folded by scan onto initialState. Each folded state is pushed into
 * stateFlow, which getState exposes. The load flow must run before actions have any effect,
 * because it sets the two lateinit actions use cases that invokeAction reads.
 */
package app.today

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.action.Action
import app.action.ActionRegistry
import app.actions2.ActionExecutor
import app.actions2.ActionsUseCase
import takeover.canTakeOver
import schedule.AuthenticationState
import schedule.ScheduleItemDetail
import app.schedule.model.ScheduleItem
import app.schedule.viewmodel.ScheduleTransformer
import app.schedule3.AuthStateUseCase
import app.state.RenderState
import app.today.ViewIntent.CardLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.scan
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import session.today.TodayCarouselUseCase
import session.today.TodayGreetingUseCase
import session.today.TodaySessionListUseCase

class TodayViewModel(
    authUseCase: AuthStateUseCase,
    private val greetingUseCase: TodayGreetingUseCase,
    private val carouselUseCase: TodayCarouselUseCase,
    private val carouselTransformer: TodayListMapper,
    private val listUseCase: TodaySessionListUseCase,
    private val listTransformer: ScheduleTransformer,
    private val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionExecutor,
    private val actionUseCaseProvider: () -> ActionsUseCase<ScheduleItemDetail>
) : ViewModel() {

    data class TodayState(
        val authState: AuthenticationState = AuthenticationState.NOT_AUTHENTICATED,
        val header: TodayHeaderVM = TodayHeaderVM(),
        val list: List<ScheduleItem> = emptyList(),
        val deepLink: Uri? = null,
        val takeOverRenderState: RenderState = RenderState.Idle
    )

    /**
     * The auth state is read once here; later changes arrive only through AuthChangeIntent.
     */
    private val initialState = TodayState(
        authState = authUseCase.getAuthState()
    )

    /**
     * LoadIntent is queued at construction, so loading starts before the UI sends anything; with
     * UNLIMITED capacity, trySend does not fail for lack of room.
     */
    private val intents = Channel<ViewIntent>(Channel.UNLIMITED).apply { trySend(ViewIntent.LoadIntent) }
    private val stateFlow = MutableStateFlow(initialState)

    /**
     * Set by load and read by invokeAction, which checks isInitialized first.
     */
    private lateinit var carouselActionsUseCase: ActionsUseCase<ScheduleItemDetail>
    private lateinit var listActionsUseCase: ActionsUseCase<ScheduleItemDetail>

    init {
        // flatMapMerge collects the inner flows at the same time, so the long-lived load flows do
        // not block later intents; scan emits initialState first, then one new state per reducer.
        viewModelScope.launch(Dispatchers.Default) {
            intents
                .receiveAsFlow()
                .flatMapMerge { dispatchIntent(it) }
                .scan(initialState) { state, action -> action(state) }
                .collect(stateFlow::emit)
        }
    }

    /**
     * Maps each intent to a flow of reducers, each of which returns a copy of the current state.
     */
    private fun dispatchIntent(intent: ViewIntent): Flow<TodayState.() -> TodayState> =
        when (intent) {
            is ViewIntent.LoadIntent -> load()
            is ViewIntent.ClearEphemeralIntent -> resetFlow()
            is ViewIntent.AuthChangeIntent -> authActionFlow(intent.state)
            is ViewIntent.DeepLinkIntent -> deepLinkFlow(intent.uri)
            is ViewIntent.ActionIntent -> invokeAction(intent.actionModel, intent.source)
            is ViewIntent.ConsumeTakeOverIntent -> takeOverActionConsumed(intent)
        }

    /**
     * publish().autoConnect(2) starts the action only once both subscribers are attached: the
     * layout's actions use case and the collector created by asFlow. Only that second branch is
     * filtered by canTakeOver. Each action that passes is added to takeOverRenderState and tagged
     * with its source layout.
     */
    private fun invokeAction(action: Action, source: CardLayout): Flow<TodayState.() -> TodayState> =
        if (!::carouselActionsUseCase.isInitialized || !::listActionsUseCase.isInitialized)
            /**
             * If load has not yet set both use cases, the action is dropped.
             */
            emptyFlow()
        else
            actionInvocationUseCase.execute(action)
                .publish()
                .autoConnect(2)
                // the actions use case of the card's layout also listens to the invoked actions
                .also {
                    it.subscribe(
                        when (source) {
                            CardLayout.Carousel -> carouselActionsUseCase
                            CardLayout.List -> listActionsUseCase
                        }
                    )
                }
                .filter(::canTakeOver)
                .asFlow()
                .map { action ->
                    {
                        takeOverRenderState
                            .addAction(action)
                            .also { it.putTag(CardLayout, source) }
                            .let { copy(takeOverRenderState = it) }
                    }
                }

    /**
     * Merges three flows whose reducers each touch different fields, so their order does not
     * matter. The provider is called once per layout, and each result is kept for invokeAction.
     * Another LoadIntent would replace both fields.
     */
    private fun load(): Flow<TodayState.() -> TodayState> =
        merge(
            greetingUseCase
                .getGreeting()
                .distinctUntilChanged()
                .map { greeting ->
                    {
                        // header.copy keeps the cards already set by the carousel flow.
                        copy(
                            header = header.copy(
                                greeting = greeting.greeting,
                                backgroundImage = greeting.backgroundImage
                            )
                        )
                    }
                },

            actionUseCaseProvider()
                .also { carouselActionsUseCase = it }
                .let(carouselUseCase::getCarouselCards)
                .map(carouselTransformer::mapCards)
                .map { carousel -> { copy(header = header.copy(cards = carousel)) } },

            actionUseCaseProvider()
                .also { listActionsUseCase = it }
                .let(listUseCase::getAllItems)
                .map(listTransformer::transformSessionsMap)
                .map { list ->
                    {
                        // Each new list resets takeOverRenderState to Idle, so pending take-over
                        // actions are dropped.
                        copy(
                            list = list,
                            takeOverRenderState = RenderState.Idle
                        )
                    }
                }
        )

    /**
     * onStart emits the advance reducer before anything else, so the current take-over advances
     * and loses its layout tag before nextAction's reducers run. When source is null, only that
     * one reducer is emitted.
     */
    private fun takeOverActionConsumed(intent: ViewIntent.ConsumeTakeOverIntent): Flow<TodayState.() -> TodayState> =
        (intent.source?.let { invokeAction(intent.nextAction, it) } ?: emptyFlow())
            .onStart {
                emit {
                    copy(
                        takeOverRenderState = takeOverRenderState
                            .advance(intent.takeOverAction)
                            .removeTag(CardLayout)
                    )
                }
            }

    private fun authActionFlow(it: AuthenticationState): Flow<TodayState.() -> TodayState> =
        flowOf { copy(authState = it) }

    private fun resetFlow(): Flow<TodayState.() -> TodayState> =
        flowOf { copy(deepLink = null) }

    private fun deepLinkFlow(uri: Uri): Flow<TodayState.() -> TodayState> =
        flowOf { copy(deepLink = uri) }

    /**
     * Used as the filter in invokeAction, so only actions the registry accepts reach the take-over
     * state.
     */
    private fun canTakeOver(action: Action) = actionRegistry.canTakeOver(action)

    fun onIntent(intent: ViewIntent) {
        // Intents are queued in an unbounded channel, so every intent is handled, in order.
        intents.trySend(intent)
    }

    /**
     * The state flow replays the latest state to each new collector. Exposing it as a plain Flow
     * keeps callers from emitting into it.
     */
    fun getState(): Flow<TodayState> = stateFlow
}
