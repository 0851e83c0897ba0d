/*
 * Shows a sessions section as one scrolling list drawn to look like a single card: a header row
 * with rounded top corners, then the state's session entries, the last of which gets rounded
 * bottom corners. Entries of type DaySectionViewModel become date and time headings. Every other
 * entry is drawn by SessionContent, with a divider unless it is the last in the list. Clicks,
 * actions and tracking events go to the caller's lambdas, and tracking events are tagged as coming
 * from the expanded list.
 */
package app.discover.sections

import app.action.Action
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.dimensionResource
import com.google.accompanist.insets.LocalWindowInsets
import com.google.accompanist.insets.rememberInsetsPaddingValues
import analytics.Nav
import app.discover.R
import app.discover.state2.fontDimensionResource
import app.schedule.model.DaySectionViewModel
import sessions.SessionsUiState
import app.discover.state.SessionsSectionState
import tracking.SessionTrack

/**
 * Expanded Sessions Section Composable
 */
@Composable
public fun ExpandedSessionsSection(
    state: SessionsUiState,
    sessionsSectionState: SessionsSectionState,
    onItemClick: (Nav) -> Unit,
    actionModelOnClick: (Action) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The content padding adds the navigation bar inset plus one spacing unit at the bottom, so
    // the last entry can scroll clear of the system bar.
    LazyColumn(
        modifier = modifier.fillMaxWidth(),
        contentPadding = rememberInsetsPaddingValues(
            insets = LocalWindowInsets.current.navigationBars,
            additionalBottom = dimensionResource(id = R.dimen.spacing)
        ),
    ) {

        // The header is a separate item ahead of the sessions, so indices in itemsIndexed below
        // start at 0 and do not count it.
        item {
            SectionHeader(
                title = state.title,
                color = sessionsSectionState.sessionsDividerColor,
                modifier = Modifier
                    .padding(
                        start = dimensionResource(id = R.dimen.spacing),
                        end = dimensionResource(id = R.dimen.spacing)
                    )
                    .clip(
                        RoundedCornerShape(
                            topStart = dimensionResource(id = R.dimen.corner_radius),
                            topEnd = dimensionResource(id = R.dimen.corner_radius)
                        )
                    )
                    .background(color = sessionsSectionState.containerBackgroundColor)
            )
        }

        // The index is the position in state.sessions, day headings included, and the divider
        // check below compares against that.
        itemsIndexed(state.sessions) { index, item ->
            when (item) {
                is DaySectionViewModel -> {
                    // The labels are kept across recreation and recomputed when the header's time
                    // changes.
                    val (dateLabel, timeLabel) = rememberSaveable(item.time) {
                        // formatSingleTime returns a pair, which is destructured into the date and
                        // time labels.
                        sessionsSectionState.sessionRepository.formatSingleTime(item.time)
                    }

                    // The horizontal padding lies outside the background and the top padding
                    // inside it, so the gap above the heading is filled with the container colour
                    // and the side margins match the header's.
                    SessionDate(
                        dateLabel,
                        timeLabel,
                        sessionsSectionState.containerSubtitleTextColor,
                        fontDimensionResource(id = R.dimen.date_text_size),
                        Modifier
                            .padding(horizontal = dimensionResource(id = R.dimen.spacing))
                            .background(color = sessionsSectionState.containerBackgroundColor)
                            .padding(top = dimensionResource(id = R.dimen.item_top_spacing))
                    )
                }

                else -> {
                    // For 4 entries lastIndex is 3, so indices 0 to 2 get a divider and index 3
                    // gets the rounded bottom instead.
                    val showDivider = index < state.sessions.lastIndex
                    // The last item closes the section with rounded bottom corners
                    val itemModifier = if (!showDivider) {
                        Modifier
                            .padding(horizontal = dimensionResource(id = R.dimen.spacing))
                            .clip(
                                RoundedCornerShape(
                                    bottomStart = dimensionResource(id = R.dimen.corner_radius),
                                    bottomEnd = dimensionResource(id = R.dimen.corner_radius)
                                )
                            )
                    } else {
                        Modifier.padding(horizontal = dimensionResource(id = R.dimen.spacing))
                    }

                    // Each tracking event is copied with objectSubType set to "expanded" before it
                    // is passed on, replacing whatever subtype SessionContent gave it.
                    SessionContent(
                        scheduleItem = item,
                        sessionsSectionState = sessionsSectionState,
                        onItemClick = onItemClick,
                        actionModelOnClick = actionModelOnClick,
                        onTrack = { onTrack(it.copy(objectSubType = "expanded")) },
                        showDivider = showDivider,
                        modifier = itemModifier
                    )
                }
            }
        }
    }
}
