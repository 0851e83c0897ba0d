/*
 * Renders the discover screen in Compose. DiscoverScreen collects the view model's ui state and
 * its pending checklist event, remembers the per-section states and stable intent callbacks, and
 * hosts a Scaffold whose snackbar offers undo for a checklist status change. DiscoverContent
 * switches on the ScreenState: a placeholder title while loading or initial, an empty section on
 * error or empty, and on success a LazyColumn of containers keyed by id, each drawn by the section
 * that matches its recommendation type. Section clicks become DiscoverIntent values passed to
 * onIntent and tracking events passed to onTrack. The private ScreenState.Success extensions
 * dispatch a ready take-over action and map container types to tracking events, returning null for
 * types that have none.
 */
package discover.view

import analytics.Nav
import android.annotation.SuppressLint
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.action.Action
import app.action.ActionRegistry
import app.action.handling.dispatch
import app.analytics.TrackingEvent
import app.discover.intent.DiscoverIntent
import app.discover.intent.DiscoverViewModel
import app.discover.sections.CollapsedSessionsSection
import app.discover.sections.EmptySection
import app.discover.sections.WelcomeSection
import app.discover.state.JourneySectionState
import app.discover.state.DiscoverScreenState
import app.discover.state.EmptySectionState
import app.discover.state.SessionsSectionState
import app.discover.state.WelcomeSectionState
import app.discover.state.rememberJourneySectionState
import app.discover.state.rememberDiscoverScreenState
import app.discover.state.rememberEmptySectionState
import app.discover.state.rememberSessionsSectionState
import app.discover.state.rememberWelcomeSectionState
import app.discover.view.DateHeader
import app.discover.view.showSnackBar as DiscoverSnackBar
import app.discover.view.EmptyViewTitle
import app.discover2.DiscoverLabels
import app.screenstate.ScreenState
import sessions.SessionsUiState
import app.state.RenderState
import app.strings.AnalyticsFactory
import app.util.Logger
import app.welcome.WelcomeUiState
import app.discover.state2.snackBarActionLabel
import app.discover.state2.snackBarMessage
import zenritia.JourneyUiState
import zalvanor.CollapsedActivitiesSection
import com.google.accompanist.insets.navigationBarsPadding
import discover.R
import discover.config.DiscoverConfig
import draveNor.UiStateFactory
import kotlinx.coroutines.flow.filter
import recommendation.model.RecommendationType
import schedule.AuthenticationState
import tracking.ChecklistActivityTapEvent
import tracking.ChecklistViewAllTapEvent
import tracking.FeaturedSessionTapEvent
import tracking.FeaturedSessionsViewAllTapEvent
import tracking.MarkActivityStatus
import tracking.MarkChecklistActivityEvent
import tracking.RecommendedSessionTapEvent
import tracking.RecommendedSessionsViewAllTapEvent
import tracking.SessionTrack
import tracking.UpNextSessionTapEvent
import tracking.UpNextSessionsViewAllTapEvent
import tracking.WelcomeCtaTapEvent

/**
 * The Scaffold content lambda below ignores the padding it is given, which this suppression
 * allows; the screen instead sizes and pads its LazyColumn itself.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun DiscoverScreen(
    theme: UiStateFactory,
    config: DiscoverConfig,
    semantics: DiscoverLabels,
    journeySemantics: AnalyticsFactory,
    viewModel: DiscoverViewModel,
    actionBarFullScreen: (FragmentActivity) -> Unit,
    onLazyListScroll: (Int) -> Unit,
    onIntent: (DiscoverIntent) -> Unit,
    onShowMore: (Nav) -> Unit = {},
    launchLogin: () -> Unit,
    onTrack: (TrackingEvent) -> Unit,
) {
    // Requires the composition's context to be a FragmentActivity itself, because the cast throws
    // otherwise.
    val activity = LocalContext.current as FragmentActivity
    val scrollState = rememberLazyListState()
    // The lifecycle-aware collection pauses while the host is below STARTED, and each new state
    // recomposes this function through the delegated property.
    val viewState by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val scaffoldState = rememberScaffoldState()
    // Holds the latest checklist status change; a null value means no snackbar is shown.
    val pendingNavigation by viewModel.pendingEvent.collectAsStateWithLifecycle()

    // Each section gets its own remembered state holder built from the same theme, so sections do
    // not share mutable state.
    val screenState = rememberDiscoverScreenState(
        onIntent = onIntent,
        theme = theme
    )
    val welcomeSectionState = rememberWelcomeSectionState(
        theme = theme,
        config = config
    )

    val sessionsSectionState = rememberSessionsSectionState(
        theme = theme,
        semantics = semantics
    )

    val journeySectionState = rememberJourneySectionState(
        theme = theme,
        semantics = journeySemantics
    )

    val emptySectionState = rememberEmptySectionState(
        theme = theme,
        semantics = semantics
    )
    // Keying remember on onIntent keeps this lambda's identity stable across recompositions, so
    // children receiving it are not recomposed just because a new lambda was allocated.
    val actionOnClick: (Action) -> Unit = remember(onIntent) {
        {
            onIntent(DiscoverIntent.Action(it))
        }
    }
    // Forwards take-over consumption intents unchanged, keyed on onIntent for the same identity
    // stability.
    val actionOnClick2 = remember(onIntent) {
        { intent: DiscoverIntent.ConsumeTakeOverAction -> onIntent(intent) }
    }
    // Narrowed to checklist status intents so the journey section cannot send other intent types
    // through this path.
    val onActivityStatusClick: (DiscoverIntent.JourneyChecklistStatus) -> Unit =
        remember(onIntent) {
            { intent: DiscoverIntent.JourneyChecklistStatus -> onIntent(intent) }
        }

    // Restarts whenever a new pending event arrives, and a new value cancels the previous effect's
    // coroutine. showSnackbar suspends until the snackbar ends, and the message falls back to an
    // empty string when snackBarMessage returns null.
    LaunchedEffect(pendingNavigation) {
        pendingNavigation?.let {
            snackbarHostState.showSnackbar(
                snackBarMessage(it.activityStatus, it.activityTitle, journeySemantics) ?: "",
                snackBarActionLabel(it, activity)
            )
        }
    }


    // The snackbarHost lambda uses the locally remembered host state that the LaunchedEffect above
    // feeds, not the host inside scaffoldState.
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState,
                modifier = Modifier.background(Color.Transparent)
            ) { data ->
                DiscoverSnackBar(
                    data.message,
                    data.actionLabel ?: "",
                    R.drawable.ic_snackbar_action
                ) {
                    // The snackbar action restores the previous status of the activity
                    pendingNavigation?.let {
                        // Passes undoActivityStatus in the position where the tap handler passes
                        // the new status, and vice versa, so the view model moves the activity
                        // back. The trailing true sets the one argument the tap handler leaves at
                        // its default. The values are read from pendingNavigation at the moment
                        // the action is tapped.
                        onIntent(
                            DiscoverIntent.JourneyChecklistStatus(
                                it.activityId,
                                it.activityTitle,
                                it.undoActivityStatus,
                                it.activityStatus,
                                it.journeyUiState,
                                it.maxVisibleCount,
                                true
                            )
                        )
                    }
                }
            }
        },
        backgroundColor = Color.Transparent,
    ) {
        // All state and callbacks are handed down, so DiscoverContent itself collects nothing and
        // only reacts to its parameters.
        DiscoverContent(
            viewState = viewState,
            scrollState = scrollState,
            journeySectionState = journeySectionState,
            discoverScreenState = screenState,
            welcomeSectionState = welcomeSectionState,
            sessionsSectionState = sessionsSectionState,
            emptySectionState = emptySectionState,
            enableFullScreen = {
                actionBarFullScreen(activity)
            },
            onScroll = onLazyListScroll,
            actionModelOnClick = actionOnClick,
            onActionConsumed = actionOnClick2,
            onActivityStatusClick = onActivityStatusClick,
            launchLogin = launchLogin,
            onShowMore = onShowMore,
            onTrack = onTrack
        )
    }
}

/**
 * Stateless renderer for one ScreenState value; every effect it starts and every intent it sends
 * goes through the callbacks it receives.
 */
@Composable
fun DiscoverContent(
    viewState: ScreenState,
    scrollState: LazyListState,
    journeySectionState: JourneySectionState,
    discoverScreenState: DiscoverScreenState,
    welcomeSectionState: WelcomeSectionState,
    sessionsSectionState: SessionsSectionState,

    emptySectionState: EmptySectionState,

    enableFullScreen: () -> Unit,

    onScroll: (Int) -> Unit,
    actionModelOnClick: (Action) -> Unit,
    onActionConsumed: (DiscoverIntent.ConsumeTakeOverAction) -> Unit,
    onActivityStatusClick: (DiscoverIntent.JourneyChecklistStatus) -> Unit,


    launchLogin: () -> Unit,
    onShowMore: (Nav) -> Unit,
    onTrack: (TrackingEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Any ScreenState not matched here falls to the final else and renders nothing.
    when (val viewState = viewState) {
        ScreenState.Loading -> {
            EmptyViewTitle()
        }

        ScreenState.Initial -> {
            EmptyViewTitle()
        }

        ScreenState.Error, ScreenState.Empty -> {
            EmptySection(emptySectionState, discoverScreenState::handleNavigation)
        }

        is ScreenState.Success -> {
            // Called directly during composition, so it runs again on each recomposition of this
            // branch for as long as authState stays REQUESTED.
            if (viewState.authState == AuthenticationState.REQUESTED) {
                launchLogin()
            }

            // Runs once per take-over render state, so one ready take-over is dispatched a single
            // time until the view model changes that state.
            val activity = LocalContext.current as FragmentActivity
            LaunchedEffect(viewState.takeOverRenderState) {
                // The sessions section's tracker serves as the ActionRegistry that dispatch
                // resolves the take-over action against.
                viewState.dispatchActionModel(
                    sessionsSectionState.tracker,
                    activity,
                    onActionConsumed
                )
            }

            // navigationBarsPadding keeps the last items clear of the navigation bar. The same
            // scrollState also drives the welcome section's offset reporting below.
            LazyColumn(
                modifier = modifier
                    .width(discoverScreenState.contentWidth())
                    .fillMaxHeight()
                    .navigationBarsPadding(),
                state = scrollState
            ) {
                // Without a welcome container, the date header is its own first item. With one,
                // the welcome branch draws the header directly after the welcome section instead.
                if (!viewState.hasWelcomeContainer) {
                    item {
                        DateHeader(
                            Modifier.padding(dimensionResource(R.dimen.discover_header_padding)),
                            sessionsSectionState.sessionRepository,
                            viewState.date,
                            discoverScreenState.dateHeaderTextColor
                        )
                    }
                    // The empty section appears inline only in the no-welcome layout, and only
                    // when the state asks for it.
                    if (viewState.showEmptyContainer) {
                        item {
                            EmptySection(emptySectionState, discoverScreenState::handleNavigation)
                        }
                    }
                }
                // Keys must be unique across containers, since LazyColumn rejects duplicate keys.
                // Keying by id also keeps each item's remembered state attached to its container
                // when the list reorders.
                items(viewState.containers, key = { it.id }) { container ->
                    when (container.type) {
                        RecommendationType.WELCOME, RecommendationType.WELCOME_LOGGEDIN -> {
                            // Runs each time this item enters composition. Items that scroll far
                            // enough off screen are disposed, so re-entering the viewport fires it
                            // again.
                            LaunchedEffect(Unit) {
                                enableFullScreen()
                            }
                            // Reports the scroll offset while the first item is still visible
                            LaunchedEffect(scrollState) {
                                // snapshotFlow emits only when the offset changes. For example, an
                                // offset of 120 with index 0 first reaches onScroll(120), while
                                // offsets measured once index 1 is first are dropped.
                                snapshotFlow { scrollState.firstVisibleItemScrollOffset }
                                    .filter { scrollState.firstVisibleItemIndex == 0 }
                                    .collect { onScroll(it) }
                            }
                            // Containers of either welcome type must be WelcomeUiState, or the
                            // cast throws. The CTA callback wraps its value in a
                            // WelcomeCtaTapEvent carrying the screen's id and name.
                            WelcomeSection(
                                container as WelcomeUiState,
                                welcomeSectionState,
                                discoverScreenState::handleNavigation,
                                {
                                    onTrack(WelcomeCtaTapEvent(viewState.id, viewState.name, it))
                                }
                            )
                            // Drawn inside the same lazy item as the welcome section, so both
                            // scroll together.
                            DateHeader(
                                Modifier.padding(dimensionResource(R.dimen.discover_header_padding)),
                                sessionsSectionState.sessionRepository,
                                viewState.date,
                                discoverScreenState.dateHeaderTextColor
                            )
                        }

                        // The three session types share one collapsed section and differ only in
                        // the tracking events chosen from container.type.
                        RecommendationType.FEATURED_SESSIONS,
                        RecommendationType.RECOMMENDATIONS,
                        RecommendationType.UP_NEXT -> {
                            // A session tap becomes an event only when createSessionTrack returns
                            // one, and null results are dropped. The show-more callback navigates
                            // first and then records the matching view-all event.
                            CollapsedSessionsSection(
                                container as SessionsUiState,
                                sessionsSectionState,
                                discoverScreenState::handleNavigation,
                                { sessionTrack ->
                                    viewState.createSessionTrack(container.type, sessionTrack)
                                        ?.let { event -> onTrack(event) }
                                },
                                { uri ->
                                    onShowMore(Nav(uri))
                                    viewState.createTrack(container.type)?.let { event -> onTrack(event) }
                                },
                                actionModelOnClick
                            )
                        }

                        // Checklist containers must be JourneyUiState, or the cast throws.
                        RecommendationType.ATTENDEE_JOURNEY -> {
                            val uiState = container as JourneyUiState
                            // status.first is the newly chosen status and status.second is the
                            // status to restore on undo; activity.first and activity.second are
                            // the activity id and title. maxVisibleCount falls back to 3 when the
                            // state has none. The intent is sent before the tracking event, which
                            // records the new status by its enum name.
                            CollapsedActivitiesSection(
                                attendeeState = uiState,
                                sectionState = journeySectionState,
                                onShowMore = { uri ->
                                    onShowMore(Nav(uri))
                                    viewState.createTrack(container.type)?.let { event -> onTrack(event) }
                                },
                                onStatusButtonClick = { status, activity ->
                                    onActivityStatusClick(
                                        DiscoverIntent.JourneyChecklistStatus(
                                            activityId = activity.first,
                                            activityTitle = activity.second,
                                            activityStatus = status.first,
                                            undoActivityStatus = status.second,
                                            journeyUiState = uiState,
                                            maxVisibleCount = uiState.maxVisibleCount ?: 3
                                        )
                                    )
                                    onTrack(
                                        MarkChecklistActivityEvent(
                                            MarkActivityStatus(
                                                uiState.id,
                                                uiState.title,
                                                activity.first,
                                                activity.second,
                                                status.first.name
                                            )
                                        )
                                    )
                                },
                                toDetailsScreen = discoverScreenState::handleNavigation,
                                onTrack = { activityTrack ->
                                    onTrack(ChecklistActivityTapEvent(activityTrack))
                                }
                            )
                        }

                        else -> {
                            // Unsupported types still occupy a keyed item with no content, and
                            // this log repeats whenever that item composes.
                            Logger.info(
                                "DiscoverScreen",
                                "A container with type ${container.type} is found and unsupported"
                            )
                        }
                    }
                }
            }
        }

        else -> {}
    }
}

/**
 * Hands a ready take-over action to the action system and always reports back through
 * viewModelAction, whether or not dispatch handled it, so the view model can clear the take-over.
 */
private fun ScreenState.Success.dispatchActionModel(
    actionRegistry: ActionRegistry,
    activity: FragmentActivity,
    viewModelAction: (intent: DiscoverIntent.ConsumeTakeOverAction) -> Unit,
) {
    // Returns without dispatching when the render state is not RenderReady or its current action
    // is null.
    val actionModel = (takeOverRenderState as? RenderState.RenderReady)?.current ?: return

    // When dispatch navigates, onNavigate passes its argument as the next action. When dispatch
    // returns false, the model is consumed with itself as the next action.
    if (!dispatch(
            registry = actionRegistry,
            context = activity,
            model = actionModel,
            onNavigate = { viewModelAction(DiscoverIntent.ConsumeTakeOverAction(actionModel, it)) }
        )
    ) {
        viewModelAction(
            DiscoverIntent.ConsumeTakeOverAction(
                takeOverAction = actionModel,
                nextAction = actionModel
            )
        )
    }
}

/**
 * Builds the view-all event for a container type from the screen's id and name, not the
 * container's. Checklist containers are covered here, while welcome and unknown types return null.
 */
private fun ScreenState.Success.createTrack(
    type: RecommendationType
): TrackingEvent? {
    return when (type) {
        RecommendationType.FEATURED_SESSIONS -> FeaturedSessionsViewAllTapEvent(
            id = id,
            title = name,
        )

        RecommendationType.RECOMMENDATIONS -> RecommendedSessionsViewAllTapEvent(
            id = id,
            title = name,
        )

        RecommendationType.UP_NEXT -> UpNextSessionsViewAllTapEvent(
            id = id,
            title = name,
        )

        RecommendationType.ATTENDEE_JOURNEY -> ChecklistViewAllTapEvent(
            id = id,
            title = name,
        )

        else -> null
    }
}

/**
 * Builds the session-tap event for a session container type. ATTENDEE_JOURNEY returns null here
 * because checklist taps are wrapped in ChecklistActivityTapEvent at the call site instead.
 */
private fun ScreenState.Success.createSessionTrack(
    type: RecommendationType,
    activityTrack: SessionTrack
): TrackingEvent? = when (type) {

    RecommendationType.FEATURED_SESSIONS -> FeaturedSessionTapEvent(
        id = id,
        title = name,
        sessionTrack = activityTrack
    )

    RecommendationType.RECOMMENDATIONS -> RecommendedSessionTapEvent(
        id = id,
        title = name,
        sessionTrack = activityTrack
    )

    RecommendationType.UP_NEXT -> UpNextSessionTapEvent(
        id = id,
        title = name,
        sessionTrack = activityTrack
    )

    else -> null
}
