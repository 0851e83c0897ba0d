/*
 * Drives the Discover screen by turning intents into a single ScreenState that the UI observes.
 * Each intent sent to onIntent passes through a replaying shared flow to one collector started in
 * init, which routes it to loading, action handling, auth updates or journey refreshes. Loading
 * fetches the screen definition, then re-runs processFeed on every authentication emission;
 * processFeed filters containers by auth and starts one collection per data-backed container. All
 * container results merge into the Success state through upsertItem, which keeps containers keyed
 * by id and ordered by sortOrder. feedJob owns the per-container collections, and loadJob owns the
 * current load.
 */
package app.discover.intent

import app.action.Action
import app.action.ActionRegistry
import app.actions2.ActionExecutor
import app.actions2.ActionsUseCase
import app.attendee.ActivityListResult
import app.attendee.Journey
import app.attendee.JourneyContainer
import app.analytics.EventTracker
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import zenritia.JourneyUiState
import schedule.ScheduleItemDetail
import schedule.AuthenticationState
import recommendation.model.LoadState
import recommendation.model.RecommendationItem
import recommendation.model.RecommendationType
import recommendation.model.stateOf
import app.screenstate.ScreenState
import events.DiscoverScreenViewEvent
import dallaRo.FeaturedSessionsContainer
import app.discover.Discover
import attendee.journey.JourneyStatusSource
import attendee.journey.UpdateActivityStatusUseCase
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import recommendations.RecommendationsContainer
import sessions.SessionsUiState
import attendee.snackbar.JourneyContainerSnackBarData
import attendee.snackbar.toContainerSnackBarData
import takeover.canTakeOver
import discover.view.DiscoverMapper
import app.upnext.UpNextSessionsContainer
import app.discover.usecase.SessionFlowSource
import app.discover.usecase.GetDiscoverUseCase
import app.discover.usecase.ScheduleFlowSource
import app.discover.usecase.SearchFlowSource
import app.discover.usecase.TimeSlotFlowSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.rx2.asFlow
import session.UserManager
import app.welcome2.WelcomeContainer
import java.time.ZonedDateTime

/**
 * The view model takes its session flow, data sources, mapper, action helpers, analytics tracker
 * and journey use cases through the constructor, so each can be replaced when the class is built.
 */
open class DiscoverViewModel(
    sessionFlowSource: SessionFlowSource,
    private val getDiscoverUseCase: GetDiscoverUseCase,
    private val scheduleFlow: ScheduleFlowSource,
    private val currentFlow: SearchFlowSource,
    private val discoverFlow: TimeSlotFlowSource,
    private val discoverMapper: DiscoverMapper,
    private val scheduleFilterState: ActionsUseCase<ScheduleItemDetail>,
    private val actionRegistry: ActionRegistry,
    private val actionExecutor: ActionExecutor,
    private val analyticsTrackUseCase: EventTracker,
    private val userManager: UserManager,
    private val journeyStatusSource: JourneyStatusSource,
    private val updateActivityStatusUseCase: UpdateActivityStatusUseCase
) : ViewModel() {

    /**
     * Starts as Initial and changes only inside this class. Most per-container updates write a
     * copied Success value back into it.
     */
    private val _uiState = MutableStateFlow<ScreenState>(ScreenState.Initial)
    val uiState: StateFlow<ScreenState> = _uiState.asStateFlow()
    /**
     * Holds the latest snackbar data produced by a successful checklist status change, and is null
     * until the first one.
     */
    private val _pendingEvent = MutableStateFlow<JourneyContainerSnackBarData?>(null)
    val pendingEvent = _pendingEvent.asStateFlow()

    /**
     * Read once at construction. Each load collects this same flow, so every auth emission
     * rebuilds the feed from the already fetched Discover data.
     */
    private val authChannelFlow = sessionFlowSource.getSessionFlow()

    /**
     * A SupervisorJob parented to the viewModelScope job. A failing container collection does not
     * cancel its siblings, and all of them end when the scope is cleared. cancelChildren stops the
     * current collections but leaves this job usable for the next feed.
     */
    private val feedJob = SupervisorJob(viewModelScope.coroutineContext[Job])
    /**
     * Tracks the running load so a new Load intent can cancel the previous one, including its open
     * auth-flow collection.
     */
    private var loadJob: Job? = null

    /**
     * With replay = 1 the most recent intent stays buffered, so the collector started in init
     * receives it even if an emit happens before collection begins.
     */
    private val intentChannel = MutableSharedFlow<DiscoverIntent>(replay = 1)

    init {
        // Dispatches every intent emitted through onIntent
        viewModelScope.launch(Dispatchers.Main) {
            // Intents are handled one after another. Each handler only launches its own coroutine,
            // so a long-running load or action does not block later intents.
            intentChannel.collect { intent ->
                when (intent) {
                    is DiscoverIntent.Load -> load(intent.discoverScreenId)
                    is DiscoverIntent.Action -> invokeAction(intent.actionModel)
                    is DiscoverIntent.AuthChange -> updateAuthState(intent.state)
                    is DiscoverIntent.Idle -> refreshAttendeeJourneys()
                    is DiscoverIntent.ConsumeTakeOverAction -> {
                        onTakeOverActionConsumed(intent)
                    }

                    is DiscoverIntent.JourneyChecklistStatus -> {
                        updateActivityStatus(intent)
                    }
                }
            }
        }
    }

    private fun setPendingEvent(data: JourneyContainerSnackBarData) {
        _pendingEvent.value = data
    }

    // Intent channel
    fun onIntent(intent: DiscoverIntent) {
        viewModelScope.launch {
            intentChannel.emit(intent)
        }
    }

    /**
     * Ignored unless the screen is already Success. Before that point the auth state reaches the
     * UI through processFeed and upsertItem.
     */
    private fun updateAuthState(state: AuthenticationState) {
        val current = _uiState.value as? ScreenState.Success ?: return
        _uiState.value = current.copy(authState = state)
    }

    /**
     * Every container update goes through here. If the state is not Success, for example after a
     * reload reset it to Loading, the update switches the screen to Error instead of being
     * applied.
     */
    private fun upsertItem(item: RecommendationItem, authState: AuthenticationState) {
        val current = _uiState.value as? ScreenState.Success ?: run {
            _uiState.value = ScreenState.Error
            return
        }
        val containers = current.containers.toMutableList()
        // Matching by id means later emissions for the same container replace its earlier Loading
        // or stale entry, and do not add a duplicate.
        val idx = containers.indexOfFirst { it.id == item.id }
        if (idx >= 0) {
            containers[idx] = item
        } else {
            containers.add(item)
            // Sorting runs only when a new id is added, so a replaced item keeps its position. The
            // sort is stable, so containers with equal sortOrder keep the order in which they were
            // inserted.
            if (containers.size > 1) {
                containers.sortWith(JourneyComparator())
            }
        }
        // Worked case: a list holding only a welcome card and a journey in Empty state counts no
        // loaded items, so showEmptyContainer becomes true.
        val showEmpty = containers.isEmpty() || containers.none(::isLoaded)
        _uiState.value = current.copy(
            containers = containers,
            authState = authState,
            showEmptyContainer = showEmpty
        )
    }

    /**
     * Falls back to AUTHENTICATED when the state is not Success, so callers always get a non-null
     * value.
     */
    private fun getCurrentAuthState(): AuthenticationState =
        (_uiState.value as? ScreenState.Success)?.authState ?: AuthenticationState.AUTHENTICATED

    // Container processors
    private fun processJourney(
        container: JourneyContainer,
        authState: AuthenticationState
    ) {
        // The placeholder is inserted in Loading state right away, so the container holds its
        // sorted slot before any data arrives.
        val item = JourneyUiState(
            id = container.id,
            title = container.title,
            type = container.type,
            sortOrder = container.sortOrder,
            currentState = LoadState.Loading,
            listId = container.listId,
            maxVisibleCount = container.maxVisibleCount,
            deeplink = container.deeplink
        )
        upsertItem(item, authState)
        // Runs under feedJob, so the next processFeed or load cancels this collection. Both the
        // Error and the Idle responses show the container as Error with no activities and no
        // view-all link.
        viewModelScope.launch(feedJob) {
            journeyStatusSource(
                container.maxVisibleCount,
                container.listId
            ).collect { response ->
                when (response) {
                    is ActivityListResult.ActivityListLoaded -> upsertItem(
                        item.copy(
                            currentState = response.activityList.stateOf(),
                            journeyActivities = response.activityList,
                            showMoreInfo = response.shouldShowViewAll
                        ), authState
                    )

                    is ActivityListResult.ActivityListError -> upsertItem(
                        item.copy(currentState = LoadState.Error, showMoreInfo = false, journeyActivities = emptyList()), authState
                    )

                    is ActivityListResult.ActivityListIdle -> upsertItem(
                        item.copy(currentState = LoadState.Error, showMoreInfo = false, journeyActivities = emptyList()), authState
                    )
                }
            }
        }
    }

    private fun processFeaturedSessions(
        container: FeaturedSessionsContainer,
        authState: AuthenticationState,
        date: ZonedDateTime
    ) {
        // Follows the same pattern as processJourney. A Loading placeholder is inserted first, and
        // each schedule emission then replaces it under the same id.
        val item = SessionsUiState(
            id = container.id,
            title = container.title,
            type = container.type,
            sortOrder = container.sortOrder,
            currentState = LoadState.Loading,
            deeplink = container.deeplink
        )
        upsertItem(item, authState)
        viewModelScope.launch(feedJob) {
            scheduleFlow.getScheduleFlow(container.maxVisibleCount, date)
                .collect { sessions ->
                    val sessionItems = discoverMapper.mapFeatured(sessions)
                    upsertItem(
                        item.copy(
                            currentState = sessionItems.stateOf(),
                            sessions = sessionItems,
                            showMoreInfo = sessions.count > container.maxVisibleCount
                        ),
                        authState
                    )
                }
        }
    }

    private fun processRecommendations(
        container: RecommendationsContainer,
        authState: AuthenticationState,
        date: ZonedDateTime
    ) {
        val item = SessionsUiState(
            id = container.id,
            title = container.title,
            type = container.type,
            sortOrder = container.sortOrder,
            currentState = LoadState.Loading,
            deeplink = container.deeplink
        )
        upsertItem(item, authState)
        viewModelScope.launch(feedJob) {
            // The source enum's name is passed in lowercase, together with the object type,
            // subtype, limit and feed date.
            currentFlow.getSearchFlow(
                container.source.name.lowercase(),
                container.objType,
                container.subType,
                container.maxVisibleCount,
                date
            ).collect { recommendations ->
                val sessionItems = discoverMapper.mapRecommended(recommendations)
                upsertItem(
                    item.copy(
                        currentState = sessionItems.stateOf(),
                        sessions = sessionItems,
                        showMoreInfo = recommendations.count > container.maxVisibleCount
                    ),
                    authState
                )
            }
        }
    }

    private fun processUpNextSessions(
        container: UpNextSessionsContainer,
        authState: AuthenticationState,
        date: ZonedDateTime
    ) {
        // Same placeholder-then-replace flow, fed by the time-slot source for the container's
        // timeframe.
        val item = SessionsUiState(
            id = container.id,
            title = container.title,
            type = container.type,
            sortOrder = container.sortOrder,
            currentState = LoadState.Loading,
            deeplink = container.deeplink
        )
        upsertItem(item, authState)
        viewModelScope.launch(feedJob) {
            discoverFlow.getTimeSlotFlow(
                container.timeframe,
                container.maxVisibleCount,
                date
            ).collect { upNext ->
                val sessionItems = discoverMapper.mapUpNext(upNext)
                upsertItem(
                    item.copy(
                        currentState = sessionItems.stateOf(),
                        sessions = sessionItems,
                        showMoreInfo = upNext.count > container.maxVisibleCount
                    ),
                    authState
                )
            }
        }
    }

    private fun processFeed(
        data: Discover,
        authState: AuthenticationState
    ) {
        // Collections from the previous feed are cancelled first. Without this, an auth change
        // would leave old collectors writing items that the new filter may have dropped.
        feedJob.cancelChildren()
        // Auth filtering happens before the empty check, so a feed whose containers are all hidden
        // for the current auth state becomes Empty rather than Success.
        val containers = data.containers.filter { isVisibleForAuth(it.type, authState) }
        when {
            // An error on the Discover data takes precedence over its containers, even if some are
            // present.
            data.error != null -> _uiState.value = ScreenState.Error
            containers.isEmpty() -> _uiState.value = ScreenState.Empty
            else -> {
                // A fresh Success replaces the previous one, so items from an earlier auth pass
                // are discarded and rebuilt.
                _uiState.value = ScreenState.Success(
                    name = data.name,
                    id = data.id,
                    date = data.date
                )
                containers.forEach { container ->
                    when (container) {
                        is WelcomeContainer -> {
                            // Welcome cards are built synchronously from the current user session
                            // and need no flow.
                            val item = discoverMapper.createCard(
                                userManager.session,
                                container
                            )
                            // This cast holds because the Success state was set just above, and
                            // earlier iterations of the loop only write copied Success values.
                            val state = _uiState.value as ScreenState.Success
                            _uiState.value = state.copy(hasWelcomeContainer = true)
                            upsertItem(item, authState)
                        }

                        is FeaturedSessionsContainer -> {
                            processFeaturedSessions(container, authState, data.date)
                        }

                        is RecommendationsContainer -> {
                            processRecommendations(container, authState, data.date)
                        }

                        is UpNextSessionsContainer -> {
                            processUpNextSessions(container, authState, data.date)
                        }

                        is JourneyContainer -> {
                            processJourney(container, authState)

                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing until the feed has loaded successfully.
     */
    private fun refreshAttendeeJourneys() {
        val current = _uiState.value as? ScreenState.Success ?: return
        // Only attendee-journey items are reloaded; each goes back through processJourney
        // and so starts a new collection.
        current.containers.filter { it.type == RecommendationType.ATTENDEE_JOURNEY }.forEach { item ->
            val journey = item as JourneyUiState
            // Items of type ATTENDEE_JOURNEY must be JourneyUiState, or the cast above throws. A
            // missing maxVisibleCount is replaced with 3 when the container is rebuilt.
            processJourney(
                JourneyContainer(
                    id = journey.id,
                    title = journey.title,
                    type = journey.type,
                    sortOrder = journey.sortOrder,
                    listId = journey.listId,
                    maxVisibleCount = journey.maxVisibleCount ?: 3,
                    deeplink = journey.deeplink
                ),
                getCurrentAuthState()
            )
        }
    }

    /**
     * Open and protected, so a subclass can change how loading happens.
     */
    protected open fun load(discoverScreenId: String?) {
        // Cancelling the old load and its feed collections first means results from a previous
        // screen id cannot reach the new state.
        loadJob?.cancel()
        feedJob.cancelChildren()
        loadJob = viewModelScope.launch {
            _uiState.value = ScreenState.Loading
            // Both a null and an empty id end in Empty without calling the use case or sending
            // analytics.
            if (discoverScreenId.isNullOrEmpty()) {
                _uiState.value = ScreenState.Empty
                return@launch
            }

            val discover = getDiscoverUseCase.getDiscoverData(discoverScreenId)
            // The screen-view event is tracked once per load, after the data is fetched and before
            // any auth emission.
            analyticsTrackUseCase.trackEvent(DiscoverScreenViewEvent(discoverScreenId, discover.id))

            // This collection keeps loadJob active for as long as the flow emits, and each auth
            // state re-runs processFeed.
            authChannelFlow.collect { authState ->
                processFeed(discover, authState)
            }
        }
    }

    /**
     * The executor's result is an Rx stream. It is subscribed once with scheduleFilterState, and
     * separately bridged to a flow that keeps only the results the registry can show as a
     * takeover.
     */
    private fun invokeAction(action: Action) {
        viewModelScope.launch {
            val invocation = actionExecutor.execute(action)
            invocation.subscribe(scheduleFilterState)
            invocation.filter {
                actionRegistry.canTakeOver(it)
            }.asFlow().collect { result ->
                val state = _uiState.value as? ScreenState.Success ?: return@collect
                val updated =
                    state.takeOverRenderState.addAction(result)
                _uiState.value = state.copy(takeOverRenderState = updated)
            }
        }
    }

    /**
     * The screen must be in Success state when this intent arrives, or the cast throws. The
     * consumed takeover tag is removed before the follow-up action runs, so that action's result
     * is added to an already updated render state.
     */
    private fun onTakeOverActionConsumed(intent: DiscoverIntent.ConsumeTakeOverAction) {
        viewModelScope.launch {
            val state = _uiState.value as ScreenState.Success
            val updated = state.takeOverRenderState.removeTag(intent.takeOverAction)
            _uiState.value = state.copy(takeOverRenderState = updated)
            invokeAction(intent.nextAction)
        }
    }

    private fun updateActivityStatus(intent: DiscoverIntent.JourneyChecklistStatus) {
        viewModelScope.launch {
            // Sends the changed activity status and collects the resulting list, reusing the
            // intent's listId and limit so the journey reloads with the same size.
            val flow = updateActivityStatusUseCase.invoke(
                journey = Journey(
                    id = intent.activityId,
                    status = intent.activityStatus
                ),
                id = intent.journeyUiState.listId,
                limit = intent.maxVisibleCount
            )
            flow.collect { result ->
                when (result) {
                    is ActivityListResult.ActivityListLoaded -> {
                        // The snackbar data is set only on success, before the journey item is
                        // replaced with the refreshed list and view-all flag.
                        setPendingEvent(intent.toContainerSnackBarData())
                        val localUiModel = intent.journeyUiState.copy(
                            currentState = result.activityList.stateOf(),
                            showMoreInfo = result.shouldShowViewAll,
                            journeyActivities = result.activityList
                        )
                        upsertItem(localUiModel, getCurrentAuthState())
                    }

                    is ActivityListResult.ActivityListError -> {
                        // On error the journey keeps its other fields but loses its activities,
                        // and the auth state is set to AUTHENTICATED.
                        upsertItem(
                            intent.journeyUiState.copy(journeyActivities = emptyList()),
                            AuthenticationState.AUTHENTICATED
                        )
                    }

                    ActivityListResult.ActivityListIdle -> {}
                }

            }
        }
    }


    /**
     * Worked case: when authenticated, only WELCOME is hidden. In any other auth state,
     * WELCOME_LOGGEDIN, RECOMMENDATIONS and ATTENDEE_JOURNEY are hidden and WELCOME stays.
     */
    private fun isVisibleForAuth(type: RecommendationType, authState: AuthenticationState) =
        when (authState) {
            AuthenticationState.AUTHENTICATED -> type != RecommendationType.WELCOME
            else -> type !in listOf(
                RecommendationType.WELCOME_LOGGEDIN,
                RecommendationType.RECOMMENDATIONS,
                RecommendationType.ATTENDEE_JOURNEY
            )
        }

    // Welcome containers never count; other containers count unless they are empty
    private fun isLoaded(item: RecommendationItem): Boolean = when (item.type) {
        // Loading counts as loaded, so a feed that is still fetching does not show the empty
        // container. Only the Empty state, or a welcome type, leaves an item uncounted.
        RecommendationType.WELCOME, RecommendationType.WELCOME_LOGGEDIN -> false
        else -> item.currentState == LoadState.Loading || item.currentState != LoadState.Empty
    }

    /**
     * Orders containers by sortOrder alone and ignores type or id.
     */
    private class JourneyComparator:
        Comparator<RecommendationItem>{
        override fun compare(
            a: RecommendationItem,
            b: RecommendationItem
        ): Int {
            return compareValues(a.sortOrder, b.sortOrder)
        }
    }

}
