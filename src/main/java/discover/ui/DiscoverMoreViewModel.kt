/*
 * Drives the discover "more" screen. UI intents go onto an unbounded channel and are read by one
 * collector, which routes Load to a loader chosen by recommendation type and routes actions to the
 * action executor. Each loader marks the container Loading, cancels the previous load job and
 * collects a use-case flow, mapping each emission into a load state and a session list. Action
 * results are passed to the actions use case, and any actions that can take over are appended to
 * takeOverRenderState. All state goes out through uiState, a read-only view of one
 * MutableStateFlow that every step updates by copying its current value.
 */
package discover.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.action.Action
import app.action.ActionRegistry
import app.actions2.ActionExecutor
import app.actions2.ActionsUseCase
import app.discover.usecase.ScheduleFlowSource
import app.discover.usecase.SearchFlowSource
import app.discover.usecase.TimeSlotFlowSource
import app.zendavo.DiscoverMoreIntent
import discover.config.DiscoverConfig
import discover.deeplink.DiscoverMoreData
import discover.view.DiscoverMapper
import java.time.ZonedDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import recommendation.model.LoadState
import recommendation.model.RecommendationType
import recommendation.model.stateOf
import schedule.ScheduleItemDetail
import takeover.canTakeOver

/**
 * One flow source per recommendation type feeds the loaders. The action executor, actions use case
 * and registry together run an action, handle its result and decide which resulting actions may
 * take over.
 */
open class DiscoverMoreViewModel(
    private val config: DiscoverConfig,
    private val getDiscoverFeaturedSessionsUseCase: ScheduleFlowSource,
    private val getDiscoverRecommendationUseCase: SearchFlowSource,
    private val getUpNextSessionsUseCase: TimeSlotFlowSource,
    private val discoverViewModelTransformer: DiscoverMapper,
    private val actionsUseCase: ActionsUseCase<ScheduleItemDetail>,
    private val actionRegistry: ActionRegistry,
    private val actionInvocationUseCase: ActionExecutor
) : ViewModel() {

    /**
     * Every write copies the current value, so fields that a change does not touch are kept;
     * container and takeover state never overwrite each other.
     */
    private val uiStateFlow: MutableStateFlow<DiscoverMoreUiState> = MutableStateFlow(DiscoverMoreUiState())

    val uiState: StateFlow<DiscoverMoreUiState> = uiStateFlow.asStateFlow()

    /**
     * Nullable so that null intents can be queued; the collector drops them.
     */
    private val intentFlow = Channel<DiscoverMoreIntent?>(Channel.UNLIMITED)

    /**
     * Shared by all three loaders, so starting any load cancels whichever load ran before, even
     * one of another type.
     */
    private var loadJob: Job? = null

    init {
        // Intents are handled off the main thread; each handler launches its own coroutine, so
        // intents do not wait for earlier ones to finish.
        viewModelScope.launch(Dispatchers.Default) {
            intentFlow.receiveAsFlow().collect { intent ->
                when (intent) {
                    is DiscoverMoreIntent.Load -> load(intent.discoverMoreData)
                    is DiscoverMoreIntent.Action -> invokeAction(intent.actionModel)
                    is DiscoverMoreIntent.ConsumeTakeOverAction -> takeOverActionConsumed(intent)
                    // A null intent is ignored.
                    null -> Unit
                }
            }
        }
    }

    private fun loadUpNext(discoverMoreData: DiscoverMoreData, time: ZonedDateTime) {
        // The container is reset to Loading with the new identity before any data arrives, and
        // earlier sessions stay until the first emission replaces them.
        val initialState = uiStateFlow.value.container.copy(
            id = discoverMoreData.id,
            title = discoverMoreData.containerTitle,
            type = discoverMoreData.type,
            currentState = LoadState.Loading
        )

        uiStateFlow.value = uiStateFlow.value.copy(
            container = initialState
        )

        // An earlier collection is cancelled before a new one starts, so only the latest load
        // writes the container.
        loadJob?.cancel()
        // viewModelScope's default dispatcher is the main one, so collection and its state writes
        // run there, not on the collector's Dispatchers.Default.
        loadJob = viewModelScope.launch {
            // The deep link's timeframe and the shared load time are passed; the middle argument
            // is null for this call.
            getUpNextSessionsUseCase.getTimeSlotFlow(discoverMoreData.timeframe, null, time).collect {
                val newState = discoverViewModelTransformer.mapUpNext(it)
                // Each emission rebuilds from initialState, so the id, title and type captured at
                // load time stay fixed for this collection even if a later load changes them.
                uiStateFlow.value = uiStateFlow.value.copy(
                    container = initialState.copy(
                        currentState = newState.stateOf(),
                        sessions = newState.toList()
                    )
                )
            }
        }
    }

    /**
     * Same steps as loadUpNext, using the featured schedule flow and mapFeatured.
     */
    private fun loadFeaturedSessions(discoverMoreData: DiscoverMoreData, time: ZonedDateTime) {
        val initialState = uiStateFlow.value.container.copy(
            id = discoverMoreData.id,
            title = discoverMoreData.containerTitle,
            type = discoverMoreData.type,
            currentState = LoadState.Loading
        )

        uiStateFlow.value = uiStateFlow.value.copy(
            container = initialState
        )
        // Cancels any earlier load of any type, as in loadUpNext.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // The first argument is null for this call, so only the load time varies what the flow
            // returns.
            getDiscoverFeaturedSessionsUseCase.getScheduleFlow(null, time).collect {
                val newState = discoverViewModelTransformer.mapFeatured(it)

                uiStateFlow.value = uiStateFlow.value.copy(
                    container = initialState.copy(
                        currentState = newState.stateOf(),
                        sessions = newState.toList()
                    )
                )
            }
        }
    }

    /**
     * Same steps again, using the search flow and mapRecommended.
     */
    private fun loadRecommendations(discoverMoreData: DiscoverMoreData, time: ZonedDateTime) {
        val initialState = uiStateFlow.value.container.copy(
            id = discoverMoreData.id,
            title = discoverMoreData.containerTitle,
            type = discoverMoreData.type,
            currentState = LoadState.Loading
        )
        uiStateFlow.value = uiStateFlow.value.copy(
            container = initialState
        )

        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A null source gives a null tagType; otherwise the enum name is lowercased.
            getDiscoverRecommendationUseCase.getSearchFlow(
                order = discoverMoreData.source?.name?.lowercase(),
                search = discoverMoreData.objType,
                filter = discoverMoreData.subType,
                limit = null,
                time = time
            ).collect {
                // Each emission replaces the sessions wholesale; nothing from earlier emissions is
                // merged in.
                val newState = discoverViewModelTransformer.mapRecommended(it)
                uiStateFlow.value = uiStateFlow.value.copy(
                    container = initialState.copy(
                        currentState = newState.stateOf(),
                        sessions = newState.toList()
                    )
                )
            }
        }
    }

    /**
     * Runs in its own coroutine, so the intent collector moves on at once while the advance and
     * the next action follow.
     */
    private fun takeOverActionConsumed(intent: DiscoverMoreIntent.ConsumeTakeOverAction) {
        viewModelScope.launch {
            // The consumed take-over is advanced out of the render state before the next action
            // runs, so a take-over produced by nextAction is added after the advance rather than
            // being advanced away.
            uiStateFlow.value = uiStateFlow.value.copy(
                takeOverRenderState = uiStateFlow.value.takeOverRenderState.advance(intent.takeOverAction)
            )
            // invokeAction launches another coroutine, so any take-overs from nextAction arrive
            // asynchronously after the advance has been written.
            invokeAction(intent.nextAction)
        }
    }

    private fun invokeAction(action: Action) {
        viewModelScope.launch {
            val res = actionInvocationUseCase.execute(action)
            // The result is passed to actionsUseCase first, then filtered again below, so it is
            // read twice; the filter sees only actions the registry reports as able to take over.
            res.subscribe(actionsUseCase)
            res.filter {
                actionRegistry.canTakeOver(it)
            }.asFlow().collect {
                // Every take-over-capable action from the result is appended in emission order, so
                // several can queue up in takeOverRenderState.
                uiStateFlow.value = uiStateFlow.value.copy(
                    takeOverRenderState = uiStateFlow.value.takeOverRenderState.addAction(it)
                )
            }
        }
    }

    /**
     * Open so subclasses can change how a DiscoverMoreData is routed to its loader.
     */
    protected open fun load(discoverMoreData: DiscoverMoreData) {
        // The route is chosen inside a coroutine, so the loaders' Loading write runs on
        // viewModelScope's dispatcher, not on the collector's Dispatchers.Default thread.
        viewModelScope.launch {
            // The time is read once and shared by the chosen loader, so every emission in that
            // load uses the same reference time.
            val currentTime = config.currentTime

            // Any type other than the three handled below leaves the state untouched and does not
            // cancel a running load.
            when (discoverMoreData.type) {
                RecommendationType.FEATURED_SESSIONS -> {
                    loadFeaturedSessions(
                        discoverMoreData = discoverMoreData,
                        currentTime
                    )
                }

                RecommendationType.RECOMMENDATIONS -> {
                    loadRecommendations(
                        discoverMoreData,
                        currentTime
                    )
                }

                RecommendationType.UP_NEXT -> {
                    loadUpNext(
                        discoverMoreData,
                        currentTime
                    )
                }

                else -> Unit
            }
        }
    }

    /**
     * Returns at once; the send happens in a launched coroutine. trySend never suspends, and on an
     * unbounded channel it succeeds while the channel is open.
     */
    fun onIntent(intent: app.zendavo.DiscoverMoreIntent) {
        viewModelScope.launch {
            // intentFlow is an unbounded channel, so every intent, including repeated ones, is
            // queued in order and reaches the collector.
            intentFlow.trySend(intent)
        }
    }
}
