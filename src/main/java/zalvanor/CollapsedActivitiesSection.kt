/*
 * Renders the collapsed form of a journey section, choosing what to show from the state's
 * currentState: a card with a spinner while loading, the list of activities once data is present,
 * or an empty-state view. CollapsedActivitiesSection picks the branch inside AnimatedContent, and
 * its Data branch hands off to CollapsedActivitiesContent, which draws each activity inside
 * CollapsedSection using the colors from JourneySectionState. Every callback is passed through as
 * given except onTrack, whose events are first stamped with the section's id and title and the
 * source "container".
 */
package zalvanor

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import analytics.Nav
import app.attendee.ActivityStatus
import zenritia.JourneyUiState
import design.R
import recommendation.model.LoadState
import app.discover.state.JourneySectionState
import tracking.ActivityTrack
import app.discover.view.CollapsedSection
import app.discover.view.fadeContentTransform

/**
 * Draws the loaded list: the section frame gets the title, show-more flag, deeplink and four
 * colors, and the body holds one row per activity followed by a divider.
 */
@Composable
fun CollapsedActivitiesContent(
    attendeeState: JourneyUiState,
    sectionState: JourneySectionState,
    modifier: Modifier = Modifier,
    onShowMore: (Uri?) -> Unit,
    onStatusButtonClick: (
        Pair<ActivityStatus, ActivityStatus>,
        status: Pair<String, String>,
    ) -> Unit,
    toDetailsScreen: (Nav) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
) {
    // The arguments are positional, so their order must match CollapsedSection's parameter order;
    // swapping two colors would still compile but tint the wrong parts.
    CollapsedSection(
        attendeeState.title,
        attendeeState.showMoreInfo,
        attendeeState.deeplink,
        onShowMore,
        sectionState.backgroundColor(),
        sectionState.titleColor(),
        sectionState.accentColor(),
        sectionState.contentColor(),
        modifier,
    ) {
        // Activities are drawn in list order, and an empty list leaves only the divider inside the
        // frame.
        attendeeState.journeyActivities.forEach { activity ->
            JourneyActivityItem(
                listId = attendeeState.listId,
                activity = activity,
                activitySectionState = sectionState,
                onStatusButtonClick = onStatusButtonClick,
                onTrack = {
                    onTrack(
                        it.copy(
                            screenId = attendeeState.id,
                            screenTitle = attendeeState.title,
                            source = "container",
                        ),
                    )
                },
                toDetailsScreenClick = toDetailsScreen,
            )
        }
        // The divider is drawn once, after the last activity, and takes its color from the section
        // state.
        Divider(
            modifier = Modifier
                .padding(bottom = dimensionResource(R.dimen.divider_padding_bottom))
                .fillMaxWidth(),
            color = sectionState.dividerColor(),
            thickness = dimensionResource(R.dimen.divider_thickness),
        )
    }
}

/**
 * Chooses the view for the current load state and fades between views as the state changes.
 */
@Composable
fun CollapsedActivitiesSection(
    modifier: Modifier = Modifier,
    attendeeState: JourneyUiState,
    sectionState: JourneySectionState,
    onShowMore: (Uri?) -> Unit,
    onStatusButtonClick: (
        Pair<ActivityStatus, ActivityStatus>,
        status: Pair<String, String>,
    ) -> Unit,
    toDetailsScreen: (Nav) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
) {
    // AnimatedContent keys on currentState, so the fade runs only when the load state changes, not
    // when other fields of attendeeState change.
    AnimatedContent(
        targetState = attendeeState.currentState,
        transitionSpec = { fadeContentTransform() },
    ) { state ->
        when (state) {
            // While loading, a flat card with the section's background color and rounded corners
            // holds a centered spinner.
            LoadState.Loading -> {
                Card(
                    elevation = 0.dp,
                    shape = RoundedCornerShape(dimensionResource(R.dimen.corner_radius)),
                    backgroundColor = sectionState.backgroundColor(),
                    modifier = modifier
                        .fillMaxWidth()
                        .padding(dimensionResource(R.dimen.padding_standard)),
                ) {
                    Box(
                        modifier = Modifier.padding(dimensionResource(R.dimen.padding_standard)),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator()
                    }
                }
            }

            // With data, the full collapsed list is shown, and the caller's modifier is handed on
            // to it.
            LoadState.Data -> {
                CollapsedActivitiesContent(
                    attendeeState = attendeeState,
                    sectionState = sectionState,
                    modifier = modifier,
                    onShowMore = onShowMore,
                    onStatusButtonClick = onStatusButtonClick,
                    toDetailsScreen = toDetailsScreen,
                    onTrack = onTrack,
                )
            }

            // When loading finished with no activities, the empty-state view still gets the
            // deeplink and show-more flag, so the user can still follow the show-more link.
            LoadState.Empty -> {
                JourneyEmptyState(
                    attendeeState = attendeeState,
                    sectionState = sectionState,
                    deeplink = attendeeState.deeplink,
                    showMoreInfo = attendeeState.showMoreInfo,
                    onShowMore = onShowMore,
                )
            }

            else -> { }
        }
    }
}
