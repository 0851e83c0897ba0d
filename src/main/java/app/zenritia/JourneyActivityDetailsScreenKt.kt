/*
 * Collects two flows from the view model. The details UI state chooses between a progress
 * indicator, the activity card and the empty texts. The pending status change launches a new snack
 * bar each time it changes. Status taps on the card send a ChangeActivityStatusIntent and then a
 * MarkChecklistActivityEvent, and the snack bar action sends the pending change back with its two
 * statuses swapped and undo set. The list id comes from the fragment and is replaced by an empty
 * string wherever a non-null value is needed.
 */
package app.zenritia

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import app.analytics.TrackingEvent
import app.discover.R
import app.discover.state.rememberJourneySectionState
import app.discover.state2.snackBarActionLabel
import app.discover.state2.snackBarMessage
import app.discover.view.emptyViewSubtitle
import app.discover.view.emptyViewTitle
import app.discover.view.showSnackBar
import app.strings.AnalyticsFactory
import draveNor.UiStateFactory
import tracking.ChecklistActivityTapEvent
import tracking.MarkActivityStatus
import tracking.MarkChecklistActivityEvent
import zalvanor.JourneyActivityItem
import zenritia.DetailViewState
import zenritia.JourneyActivityDetailsViewModel

/**
 * The attendee journey activity opened from its deep link: one activity card with its status
 * buttons, a progress indicator while it loads, and the empty texts when it can't be had. A status
 * change shows a snack bar whose action sends the change back (undo).
 */
@Composable
fun JourneyActivityDetailsScreen(
    themeProvider: UiStateFactory,
    listId: String?,
    analyticsFactory: AnalyticsFactory,
    viewModel: JourneyActivityDetailsViewModel,
    sendIntent: (JourneyActivityDetailsIntent) -> Unit,
    dispatchTrackEvent: (TrackingEvent) -> Unit,
) {
    val uiState by viewModel.detailsUiStateFlow.collectAsStateWithLifecycle()
    val snackBarData by viewModel.activityDetailsFlow.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val snackBarState = remember { SnackbarHostState() }
    val sectionState = rememberJourneySectionState(themeProvider, analyticsFactory)

    // Restarts on each new pending change, cancelling any snack bar still showing; a null value
    // shows nothing, and a missing title or null message becomes an empty string.
    LaunchedEffect(snackBarData) {
        snackBarData?.let { data ->
            val title = data.journeyUiState.journeyActivity?.title ?: ""
            snackBarState.showSnackbar(
                snackBarMessage(data.activityStatus, title, analyticsFactory) ?: "",
                snackBarActionLabel(data, context)
            )
        }
    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(snackBarState, Modifier.background(Color.Transparent)) { data ->
                showSnackBar(data.message, data.actionLabel ?: "", R.drawable.ic_snackbar_action) {
                    // Reads the latest pending change at tap time and swaps its statuses. For
                    // example, a change to status B with undo status A sends status A with undo
                    // status B, with undo set to true.
                    snackBarData?.let { pending ->
                        sendIntent(
                            JourneyActivityDetailsIntent.ChangeActivityStatusIntent(
                                pending.activityId,
                                pending.undoActivityStatus,
                                pending.activityStatus,
                                pending.journeyUiState,
                                listId,
                                true
                            )
                        )
                    }
                }
            }
        },
        backgroundColor = Color.Transparent,
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            val activity = uiState.journeyActivity
            when {
                // Loading takes priority. Data shows the card only when an activity is present,
                // and every other case, including Data with no activity, falls through to the
                // empty texts.
                uiState.detailViewState == DetailViewState.Loading ->
                    CircularProgressIndicator(Modifier.align(Alignment.Center), color = sectionState.accentColor())

                // status is a pair of new and undo status, and ids is a pair whose first is the
                // activity id. The intent carries the UI state current at the tap, and the
                // tracking record gets the list id or an empty string, an empty second field, both
                // ids and the new status's enum name.
                uiState.detailViewState == DetailViewState.Data && activity != null -> JourneyActivityItem(
                    listId = listId ?: "",
                    activity = activity,
                    activitySectionState = sectionState,
                    onStatusButtonClick = { status, ids ->
                        sendIntent(
                            JourneyActivityDetailsIntent.ChangeActivityStatusIntent(
                                ids.first, status.first, status.second, uiState, listId
                            )
                        )
                        dispatchTrackEvent(
                            MarkChecklistActivityEvent(
                                MarkActivityStatus(listId ?: "", "", ids.first, ids.second, status.first.name)
                            )
                        )
                    },
                    onTrack = { dispatchTrackEvent(ChecklistActivityTapEvent(it)) },
                    toDetailsScreenClick = {},
                )

                else -> Column(Modifier.align(Alignment.Center)) {
                    emptyViewTitle(text = sectionState.getEmptyTitle(), color = sectionState.getEmptyTitleColor())
                    emptyViewSubtitle(text = sectionState.getEmptySubtitle(), color = sectionState.getEmptySubtitleColor())
                }
            }
        }
    }
}
