/*
 * Renders the expanded form of a journey section as a scrolling list in the section's background
 * color: a sticky title header whose top corners are rounded, then one row per activity, with the
 * last row's bottom corners rounded so the list reads as one card. The opt-in is needed because
 * stickyHeader is experimental foundation API. Tracking events from rows are stamped with the
 * container's id and title and the source "expanded" before reaching the caller.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package zalvanor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import analytics.Nav
import app.attendee.ActivityStatus
import zenritia.JourneyUiState
import design.R
import app.discover.sections.ExpandedSectionHeader
import app.discover.state.JourneySectionState
import app.resources.fontSizeResource
import tracking.ActivityTrack

@Composable
internal fun ExpandedActivitiesSection(
    modifier: Modifier = Modifier,
    containerState: JourneyUiState,
    sectionState: JourneySectionState,
    onStatusButtonClick: (
        Pair<ActivityStatus, ActivityStatus>,
        status: Pair<String, String>,
    ) -> Unit,
    toDetailsScreenClick: (Nav) -> Unit,
    onTrack: (ActivityTrack) -> Unit,
) {
    LazyColumn(
        modifier = modifier
            .fillMaxWidth()
            .background(sectionState.backgroundColor()),
    ) {
        // The header stays pinned at the top while the activity rows scroll beneath it.
        stickyHeader {
            // Padding is applied before the clip, so only the inner area gets the rounded top
            // corners.
            ExpandedSectionHeader(
                title = containerState.title,
                titleTextColor = sectionState.titleColor(),
                fontSize = fontSizeResource(R.dimen.header_text_size),
                modifier = Modifier
                    .padding(
                        top = dimensionResource(R.dimen.header_padding_top),
                        end = dimensionResource(R.dimen.padding_standard),
                        bottom = dimensionResource(R.dimen.header_padding_bottom),
                        start = dimensionResource(R.dimen.padding_standard),
                    )
                    .clip(
                        RoundedCornerShape(
                            topStart = dimensionResource(R.dimen.corner_radius),
                            topEnd = dimensionResource(R.dimen.corner_radius),
                        ),
                    ),
            )
        }
        val myList = containerState.journeyActivities
        // Each row is given its index so the last row can be styled differently.
        itemsIndexed(myList) { index, activity ->
            // The last item rounds off the bottom corners of the section
            val verticalPadding: Modifier = if (index >= containerState.journeyActivities.lastIndex) {
                // With three activities lastIndex is 2, so only index 2 takes this branch: same
                // horizontal padding as the other rows, plus rounded bottom corners to close the
                // card the header opened.
                Modifier
                    .padding(horizontal = dimensionResource(R.dimen.padding_standard))
                    .clip(
                        RoundedCornerShape(
                            bottomStart = dimensionResource(R.dimen.corner_radius),
                            bottomEnd = dimensionResource(R.dimen.corner_radius),
                        ),
                    )
            } else {
                // Every other row gets only horizontal padding, so its square corners meet the
                // rows above and below.
                Modifier.padding(horizontal = dimensionResource(R.dimen.padding_standard))
            }

            JourneyActivityItem(
                modifier = verticalPadding,
                listId = containerState.listId,
                activity = activity,
                activitySectionState = sectionState,
                onStatusButtonClick = onStatusButtonClick,
                onTrack = {
                    onTrack(
                        it.copy(
                            screenId = containerState.id,
                            screenTitle = containerState.title,
                            source = "expanded",
                        ),
                    )
                },
                toDetailsScreenClick = toDetailsScreenClick,
            )
        }
    }
}
