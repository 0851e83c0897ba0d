/*
 * Looks up the composable factory for a schedule item's runtime class in the section state's
 * registry and binds the item to it, together with the click and track callbacks and the
 * collaborators held by the state. A divider can then be drawn below it. Rendering depends on the
 * item's class having a view type in that registry.
 */
package app.discover.sections

import androidx.compose.foundation.background
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import app.action.Action
import library.R
import analytics.Nav
import app.schedule.model.ScheduleItem
import app.discover.state.SessionsSectionState
import tracking.SessionTrack

/**
 * Renders [scheduleItem] with the content registered for its view type in the section's
 * view holder registry, optionally followed by a divider.
 */
@Composable
public fun SessionContent(
    scheduleItem: ScheduleItem,
    sessionsSectionState: SessionsSectionState,
    onItemClick: (Nav) -> Unit,
    actionModelOnClick: (actionModel: Action) -> Unit,
    onTrack: (track: SessionTrack) -> Unit,
    showDivider: Boolean,
    modifier: Modifier = Modifier,
) {
    // sessionsState serves here as the registry that maps item classes to view types and view
    // types to factories.
    val viewHolderRegistry = sessionsSectionState.sessionsState

    // The view type is chosen from the item's runtime KClass rather than the declared ScheduleItem
    // type, so each subclass can have its own content. The container background is added to the
    // caller's modifier for the bound content only.
    viewHolderRegistry.getFactoryForViewType(viewHolderRegistry.getViewTypeFor(scheduleItem::class))
        .bind(
            item = scheduleItem,
            scheduleTimeContext = sessionsSectionState.sessionRepository,
            actionViewFactory = sessionsSectionState.pagingSource,
            actionsUseCase = actionModelOnClick,
            onNavClick = onItemClick,
            onTrackClick = onTrack,
            modifier = modifier.background(sessionsSectionState.containerBackgroundColor),
        )

    if (showDivider) {
        // The divider reuses the caller's modifier without the background, so it keeps the
        // caller's layout but not the container colour.
        Divider(
            modifier = modifier,
            color = sessionsSectionState.sessionsDividerColor,
            thickness = dimensionResource(id = R.dimen.divider_thickness),
        )
    }
}
