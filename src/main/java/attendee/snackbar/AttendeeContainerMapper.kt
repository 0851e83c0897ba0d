/*
 * Converts a checklist status from the discover intent into the snackbar data shown for a journey
 * container.
 */
package attendee.snackbar

import app.discover.intent.DiscoverIntent

fun DiscoverIntent.JourneyChecklistStatus.toContainerSnackBarData(): JourneyContainerSnackBarData {
    // Arguments are passed by position, so their order must match the constructor's parameter
    // order.
    return JourneyContainerSnackBarData(
        activityId,
        activityStatus,
        undoActivityStatus,
        undo,
        activityTitle,
        journeyUiState,
        maxVisibleCount
    )
}
