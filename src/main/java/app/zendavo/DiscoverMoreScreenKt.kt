/*
 * Renders the discover more screen from the view model's UI state. DiscoverMoreScreen collects the
 * state, builds the remembered screen and sessions states, and passes everything to the stateless
 * DiscoverMoreContent. DiscoverMoreContent fades between a loading view and the expanded sessions
 * section according to the container's load state, keeps a close button on top, and launches
 * dispatchTakeOver whenever the take-over render state changes. Action taps become Action intents,
 * and session taps are turned into typed track events by createSection using the deep-link id and
 * name. A ready take-over is always answered with a ConsumeTakeOverAction, either from the
 * registry's callback or, when the registry declines it, with the action itself.
 */
package app.zendavo

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.action.Action
import app.action.ActionRegistry
import app.analytics.TrackingEvent
import app.attendee.ui.resolveColor
import app.discover.sections.ExpandedSessionsSection
import app.discover.state.DiscoverScreenState
import app.discover.state.SessionsSectionState
import app.discover.state.rememberDiscoverScreenState
import app.discover.state.rememberSessionsSectionState
import app.discover.view.DiscoverMoreLoading
import app.discover.view.ScreenCloseButton as DiscoverMoreTopBar
import app.discover.view.fadeContentTransform
import app.discover2.DiscoverLabels
import app.state.RenderState
import app.action.handling.dispatch
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import app.schedule.AppColor as ColorToken
import discover.deeplink.DiscoverMoreData
import discover.ui.DiscoverMoreUiState
import discover.ui.DiscoverMoreViewModel
import draveNor.UiStateFactory
import recommendation.model.LoadState
import recommendation.model.RecommendationType
import tracking.FeaturedSessionTapEvent
import tracking.RecommendedSessionTapEvent
import tracking.SessionTrack
import tracking.UpNextSessionTapEvent

@Composable
fun DiscoverMoreScreen(
    theme: UiStateFactory,
    semantics: DiscoverLabels,
    viewModel: DiscoverMoreViewModel,
    discoverMoreData: DiscoverMoreData,
    onIntent: (DiscoverMoreIntent) -> Unit,
    onDismiss: () -> Unit,
    onTrack: (TrackingEvent) -> Unit,
) {
    // Recomposes on each new UI state; collection pauses while the lifecycle is below started.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Intents raised through the screen state are dropped here; screen actions reach onIntent only
    // through actionModelOnClick.
    val discoverScreenState =
        rememberDiscoverScreenState(onIntent = { intent ->
        }, theme = theme)
    // Remembered from the theme and labels; it supplies the colors for the loading title and
    // background and the state for the sessions list.
    val sessionsSectionState = rememberSessionsSectionState(theme, semantics)
    DiscoverMoreContent(
        viewState = uiState,
        discoverScreenState = discoverScreenState,
        sessionsSectionState = sessionsSectionState,
        discoverMoreData = discoverMoreData,
        actionModelOnClick = { actionModel ->
            onIntent(DiscoverMoreIntent.Action(actionModel))
        },
        onActionConsumed = { intent ->
            onIntent(intent)
        },
        onDismiss = onDismiss,
        onTrack = onTrack,
        modifier = Modifier,
    )
}

@Composable
fun DiscoverMoreContent(
    viewState: DiscoverMoreUiState,
    discoverScreenState: DiscoverScreenState,
    sessionsSectionState: SessionsSectionState,
    discoverMoreData: DiscoverMoreData,
    actionModelOnClick: (Action) -> Unit,
    onActionConsumed: (DiscoverMoreIntent.ConsumeTakeOverAction) -> Unit,
    onDismiss: () -> Unit,
    onTrack: (TrackingEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sessions state's tracker also serves as the registry that handles take-over actions.
    val actionRegistry = sessionsSectionState.tracker
    // Assumes the composable is hosted in a FragmentActivity; any other context makes this cast
    // throw ClassCastException.
    val activity = LocalContext.current as FragmentActivity
    // Runs once per take-over render state, so one ready take-over is handed to the registry a
    // single time until the view model consumes it and its render state changes.
    LaunchedEffect(viewState.takeOverRenderState) {
        dispatchTakeOver(viewState, actionRegistry, activity, onActionConsumed)
    }

    Box(modifier = modifier.fillMaxWidth()) {
        // Keyed on the container load state, so the transition runs only when that state changes,
        // not on every content update.
        AnimatedContent(
            targetState = viewState.container.currentState,
            transitionSpec = { fadeContentTransform() },
        ) { loadState ->
            when (loadState) {
                // Shows the container title while loading, padded for the top and bottom system
                // bars only.
                LoadState.Loading -> {
                    DiscoverMoreLoading(
                        title = viewState.container.title,
                        titleColor = sessionsSectionState.showMoreButtonTextColor,
                        indicatorColor = resolveColor(ColorToken.LoadingIndicator),
                        backgroundColor = sessionsSectionState.sessionsDividerColor,
                        modifier = Modifier.padding(
                            rememberInsetsPaddingValues(
                                insets = LocalWindowInsets.current.systemBars,
                                applyStart = false,
                                applyEnd = false,
                            )
                        ),
                    )
                }

                LoadState.Data -> {
                    // Item taps go to handleNavigation on the screen state, action taps become
                    // Action intents through actionModelOnClick, and the section height is fixed
                    // to deviceHeight read as dp.
                    ExpandedSessionsSection(
                        state = viewState.container,
                        sessionsSectionState = sessionsSectionState,
                        onItemClick = discoverScreenState::handleNavigation,
                        actionModelOnClick = actionModelOnClick,
                        onTrack = { sessionTrack ->
                            val event =
                                createSection(viewState.container.type, discoverMoreData, sessionTrack)
                            event?.let {
                                onTrack(it)
                            }
                        },
                        modifier = Modifier.height(discoverScreenState.deviceHeight.dp),
                    )
                }

                else -> {}
            }
        }

        // Drawn after the animated content inside the Box, so it sits on top and the close button
        // stays reachable in every load state.
        DiscoverMoreTopBar(
            tint = discoverScreenState.containerCloseButtonTintColor,
            onDismiss = onDismiss,
        )
    }
}

/**
 * Maps the section type to its tap event; any type other than the three handled yields null, and
 * that tap is not tracked.
 */
private fun createSection(
    type: RecommendationType,
    discoverMoreData: DiscoverMoreData,
    sessionTrack: SessionTrack,
): TrackingEvent? {
    // Example: an UP_NEXT section with deep-link id and name gives an UpNextSessionTapEvent
    // carrying those two values and the tapped session's track data.
    return when (type) {
        RecommendationType.FEATURED_SESSIONS -> FeaturedSessionTapEvent(
            id = discoverMoreData.id,
            title = discoverMoreData.discoverName,
            sessionTrack = sessionTrack,
        )

        RecommendationType.RECOMMENDATIONS -> RecommendedSessionTapEvent(
            id = discoverMoreData.id,
            title = discoverMoreData.discoverName,
            sessionTrack = sessionTrack,
        )

        RecommendationType.UP_NEXT -> UpNextSessionTapEvent(
            id = discoverMoreData.id,
            title = discoverMoreData.discoverName,
            sessionTrack = sessionTrack,
        )

        else -> null
    }
}

/**
 * Called from the LaunchedEffect in DiscoverMoreContent, so it acts on the view state captured
 * when the effect started, not on a later one.
 */
private fun dispatchTakeOver(
    viewState: DiscoverMoreUiState,
    actionRegistry: ActionRegistry,
    activity: FragmentActivity,
    onActionConsumed: (DiscoverMoreIntent.ConsumeTakeOverAction) -> Unit,
) {
    val takeOverRenderState = viewState.takeOverRenderState
    // Only a take-over whose render state is RenderReady is dispatched; any other render state
    // leaves this call a no-op.
    if (takeOverRenderState !is RenderState.RenderReady) return
    // current is the single action this take-over asks to run.
    val action = takeOverRenderState.current
    // The callback lets the registry name a different next action; the take-over action is passed
    // along so the consumer knows which one was handled.
    val consumed = dispatch(actionRegistry, activity, action) { newAction ->
        onActionConsumed(DiscoverMoreIntent.ConsumeTakeOverAction(action, newAction))
    }
    // Not handled: consume the take-over action with itself as the next action.
    if (!consumed) {
        // When the registry does not handle the action, it is still consumed with itself as the
        // next action, so the view state can move on.
        onActionConsumed(DiscoverMoreIntent.ConsumeTakeOverAction(action, action))
    }
}
