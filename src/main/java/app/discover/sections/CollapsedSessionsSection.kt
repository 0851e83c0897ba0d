/*
 * Draws a collapsed sessions section on the discover screen. CollapsedSessionsSection fades
 * between a loading placeholder and the content as state.currentState changes.
 * CollapsedSessionContent draws the section frame through CollapsedSection, using colors from
 * SessionsSectionState. It then fills the frame by walking state.sessions: day entries become a
 * date row and every other entry becomes a session row. Tracking events from session rows are
 * rewritten before they reach the caller.
 */
package app.discover.sections

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import app.action.Action
import app.design.R
import app.discover.view.CollapsedSection
import app.discover.view.fadeContentTransform
import app.discover.state.SessionsSectionState
import app.discover.view.LoadingCollapsedSection
import recommendation.model.LoadState
import app.resources.fontSizeResource
import sessions.SessionsUiState
import analytics.Nav
import tracking.SessionTrack
import app.schedule.model.DaySectionViewModel

/**
 * Takes the title, show-more info and deeplink from state and the colors from
 * sessionsSectionState. It then adds one row per entry of state.sessions, in list order.
 */
@Composable
internal fun CollapsedSessionContent(
    state: SessionsUiState,
    sessionsSectionState: SessionsSectionState,
    onItemClick: (Nav) -> Unit,
    actionModelOnClick: (Action) -> Unit,
    onShowMore: (Uri) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    modifier: Modifier = Modifier,
) {
    CollapsedSection(
        state.title,
        state.showMoreInfo,
        state.deeplink,
        onShowMore,
        sessionsSectionState.containerBackgroundColor,
        sessionsSectionState.containerTitleTextColor,
        sessionsSectionState.showMoreButtonTextColor,
        sessionsSectionState.showMoreButtonTextColor,
        modifier,
    ) {
        // Date rows and session rows share one index sequence, so a session row has a divider
        // unless it is the very last entry. For example, with three entries, indices 0 and 1 may
        // show dividers and index 2 never does. The tracking callback is remembered per onTrack
        // and copies each track with objectType set to "container".
        state.sessions.forEachIndexed { index, item ->
            when (item) {
                is DaySectionViewModel -> {
                    // Saved across recreation and keyed by the time, so a changed date at the
                    // same index gets new labels.
                    val (left, right) = rememberSaveable(item.time) {
                        // formatSingleTime returns a pair, which is split into the left and right
                        // date labels.
                        sessionsSectionState.sessionRepository.formatSingleTime(item.time)
                    }
                    // Date rows use the subtitle text color and the same section padding on all
                    // four sides.
                    SessionDate(
                        left,
                        right,
                        sessionsSectionState.containerSubtitleTextColor,
                        fontSizeResource(R.dimen.discover_date_text_size),
                        Modifier.padding(
                            start = dimensionResource(R.dimen.discover_section_padding),
                            end = dimensionResource(R.dimen.discover_section_padding),
                            bottom = dimensionResource(R.dimen.discover_section_padding),
                            top = dimensionResource(R.dimen.discover_section_padding),
                        ),
                    )
                }

                else -> SessionContent(
                    scheduleItem = item,
                    sessionsSectionState = sessionsSectionState,
                    onItemClick = onItemClick,
                    actionModelOnClick = actionModelOnClick,
                    onTrack = remember(onTrack) {
                        { track: SessionTrack -> onTrack(track.copy(objectType = "container")) }
                    },
                    showDivider = index < state.sessions.lastIndex,
                    modifier = Modifier,
                )
            }
        }
    }
}

@Composable
internal fun CollapsedSessionsSection(
    state: SessionsUiState,
    sessionsSectionState: SessionsSectionState,
    onItemClick: (Nav) -> Unit,
    onTrack: (SessionTrack) -> Unit,
    onShowMore: (Uri) -> Unit,
    actionModelOnClick: (Action) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fade runs only when the load state itself changes; new data under the same state
    // recomposes in place.
    AnimatedContent(
        targetState = state.currentState,
        transitionSpec = { fadeContentTransform() },
    ) { targetState ->
        when (targetState) {
            // The loading placeholder gets horizontal padding and its own title size, and the
            // caller's modifier is not applied to it.
            LoadState.Loading -> LoadingCollapsedSection(
                title = state.title,
                titleColor = sessionsSectionState.containerTitleTextColor,
                backgroundColor = sessionsSectionState.containerBackgroundColor,
                titleTextSize = fontSizeResource(R.dimen.discover_loading_title_text_size),
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.discover_section_padding)),
            )
            // Only this branch receives the caller's modifier. Any LoadState other than Loading or
            // Data draws nothing.
            LoadState.Data -> CollapsedSessionContent(
                state = state,
                sessionsSectionState = sessionsSectionState,
                onItemClick = onItemClick,
                actionModelOnClick = actionModelOnClick,
                onShowMore = onShowMore,
                onTrack = onTrack,
                modifier = modifier,
            )
            else -> Unit
        }
    }
}
