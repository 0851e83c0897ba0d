/*
 * Renders the journey more screen in two layers. The stateful JourneyMoreScreen collects the UI
 * state and the pending status change from the view model, remembers the snack bar host and the
 * discover and section states, and shows a snack bar for each new pending change. It wraps the
 * stateless overload in a transparent Scaffold. The stateless overload fades between a loading
 * view and the expanded activities section according to the journey's load state, and keeps a
 * close button on top. A status tap sends a ChangeActivityStatusIntent and then a tracking event,
 * and the snack bar action sends the pending change back with its statuses swapped.
 */
package app.zenritia

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.TrackingEvent
import app.attendee.ui.resolveColor
import app.discover.state2.snackBarActionLabel
import app.discover.state2.snackBarMessage
import recommendation.model.LoadState as JourneyLoadState
import zenritia.JourneyMoreUiState
import zenritia.JourneyMoreViewModel
import app.discover.state.JourneySectionState
import app.discover.state.DiscoverScreenState
import app.discover.state.rememberJourneySectionState
import app.discover.state.rememberDiscoverScreenState
import app.discover.view.ScreenCloseButton as CloseButton
import app.discover.view.ContainerLoadingIndicator as JourneyLoading
import app.discover.view.showSnackBar as SnackBar
import app.discover.view.fadeContentTransform
import app.schedule.AppColor
import app.schedule.BeaconDelegate
import app.strings.AnalyticsFactory
import tracking.ChecklistActivityTapEvent
import tracking.MarkActivityStatus
import tracking.MarkChecklistActivityEvent
import zalvanor.ExpandedActivitiesSection
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import draveNor.UiStateFactory

/**
 * The scaffold's content padding is ignored on purpose, so the journey draws edge to edge behind
 * the transparent background.
 */
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
@Composable
fun JourneyMoreScreen(
    modifier: Modifier = Modifier,
    theme: UiStateFactory,
    journeySemantics: AnalyticsFactory,
    viewModel: JourneyMoreViewModel,
    onIntent: (JourneyMoreIntent) -> Unit,
    onDismiss: () -> Unit,
    onTrack: (TrackingEvent) -> Unit,
) {
    // Both flows are collected with the lifecycle, so collection pauses while the screen is not at
    // least started.
    val journeyMoreUiState by viewModel.state.collectAsStateWithLifecycle()

    // Needed by snackBarActionLabel to build the action label text.
    val context = LocalContext.current
    // Remembered so one host survives recomposition. For example, a tap that moves an activity to
    // status B with undo status A makes a pending change, and its snack bar action sends status A
    // with undo status B and undo true, along with the UI state and limit stored at the tap.
    val snackBarState = remember { SnackbarHostState() }
    val scaffoldState = rememberScaffoldState()

    // Holds the latest pending status change; it drives both the snack bar message and its undo
    // action.
    val activityState by viewModel.pendingSheetFlow.collectAsStateWithLifecycle()
    // The navigation callback passed here does nothing; navigation from the list goes through
    // onNavigate below.
    val discoverState = rememberDiscoverScreenState({}, theme)
    // Remembered from the theme and labels; it supplies the title, placeholder and section colors
    // used by the stateless overload.
    val journeySectionState =
        rememberJourneySectionState(theme, journeySemantics)
    // Adapts onIntent to the narrower type the stateless overload expects.
    val onActivityStatusClick: (JourneyMoreIntent.ChangeActivityStatusIntent) -> Unit =
        { intent ->
            onIntent(intent)
        }

    // Shows a snack bar for every new pending activity status change
    LaunchedEffect(activityState) {
        // A null activityState shows nothing; each new non-null value restarts this effect,
        // cancelling any snack bar still showing from the last one. A null message is shown as an
        // empty string.
        activityState?.let { data ->
            snackBarState.showSnackbar(
                snackBarMessage(data.activityStatus, data.activityTitle, journeySemantics) ?: "",
                snackBarActionLabel(data, context)
            )
        }
    }

    // Snack bars use the remembered host state, not the scaffold's own, so showSnackbar above must
    // target snackBarState.
    Scaffold(
        scaffoldState = scaffoldState,
        snackbarHost = {
            SnackbarHost(snackBarState, Modifier.background(Color.Transparent)) { data ->
                SnackBar(
                    data.message,
                    data.actionLabel ?: "",
                    BeaconDelegate.snackBarIcon
                ) {
                    // The undo action replays the pending change with its previous status and
                    // previous UI state and the final flag set to true; it reads the latest
                    // activityState, so if a newer change replaced it, the newer one is replayed.
                    activityState?.let { pending ->
                        onIntent(
                            JourneyMoreIntent.ChangeActivityStatusIntent(
                                pending.activityId,
                                pending.activityTitle,
                                pending.undoActivityStatus,
                                pending.activityStatus,
                                pending.journeyMoreUiState,
                                pending.maxVisibleCount,
                                true
                            )
                        )
                    }
                }
            }
        },
        backgroundColor = Color.Transparent,
    ) {
        // Stateless overload; it takes the already collected UI state so it can be used without
        // the view model.
        JourneyMoreScreen(
            modifier,
            journeyMoreUiState,
            discoverState,
            onTrack,
            journeySectionState,
            onActivityStatusClick,
            onDismiss
        )
    }
}

/**
 * Renders the current load state; states other than Loading and Data show nothing but the close
 * button.
 */
@OptIn(ExperimentalAnimationApi::class)
@Composable
fun JourneyMoreScreen(
    modifier: Modifier = Modifier,
    journeyMoreUiState: JourneyMoreUiState,
    discoverScreenState: DiscoverScreenState,
    onTrack: (TrackingEvent) -> Unit,
    journeySectionState: JourneySectionState,
    onActivityStatusClick: (JourneyMoreIntent.ChangeActivityStatusIntent) -> Unit,
    onDismiss: () -> Unit,
) {
    // Example: a journey whose maxVisibleCount is null sends 3 as the limit in every status
    // change, while one whose maxVisibleCount is 5 sends 5.
    Box(modifier = modifier.fillMaxSize()) {
        // The animation runs only when the load state changes, not on every change to the journey
        // data.
        AnimatedContent(
            targetState = journeyMoreUiState.journey.currentState,
            transitionSpec = { fadeContentTransform() },
        ) { targetState ->
            when (targetState) {
                // Only the start and end insets are left out, so the loading view pads just the
                // top and bottom system bars.
                JourneyLoadState.Loading -> JourneyLoading(
                    title = journeyMoreUiState.journey.title,
                    titleColor = journeySectionState.titleColor(),
                    containerColor = resolveColor(AppColor.LoadingBackground),
                    subtitleColor = journeySectionState.placeholderColor(),
                    modifier = Modifier.padding(
                        rememberInsetsPaddingValues(
                            LocalWindowInsets.current.systemBars,
                            applyStart = false,
                            applyEnd = false,
                        )
                    ),
                )

                // The pending change carries the whole current UI state and a visible-activity
                // limit that falls back to 3 when the journey gives none. The change is sent as an
                // intent first and tracked afterwards, with the new status recorded by its enum
                // name.
                JourneyLoadState.Data -> ExpandedActivitiesSection(
                    containerState = journeyMoreUiState.journey,
                    sectionState = journeySectionState,
                    onStatusButtonClick = { status, activity ->
                        onActivityStatusClick(
                            JourneyMoreIntent.ChangeActivityStatusIntent(
                                activity.first,
                                activity.second,
                                status.first,
                                status.second,
                                journeyMoreUiState,
                                journeyMoreUiState.journey.maxVisibleCount ?: 3
                            )
                        )
                        onTrack(
                            MarkChecklistActivityEvent(
                                MarkActivityStatus(
                                    journeyMoreUiState.journey.id,
                                    journeyMoreUiState.journey.title,
                                    activity.first,
                                    activity.second,
                                    status.first.name
                                )
                            )
                        )
                    },
                    toDetailsScreenClick = discoverScreenState::handleNavigation,
                    onTrack = { activityTrack ->
                        onTrack(ChecklistActivityTapEvent(activityTrack))
                    },
                )

                else -> {}
            }
        }
        // Drawn after the content, so it sits above both the loading and list views.
        CloseButton(discoverScreenState.containerCloseButtonTintColor, onDismiss = onDismiss)
    }
}
