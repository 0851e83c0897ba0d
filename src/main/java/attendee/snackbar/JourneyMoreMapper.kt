/*
 * Copies the more-screen status change intent, including its title, screen state and
 * maxVisibleCount, into JourneyMoreSnackBarData without changing any value.
 */
package attendee.snackbar

import app.zenritia.JourneyMoreIntent

/**
 * Positional arguments: isUndo fills undo, and swapping the two ActivityStatus values would
 * compile without error.
 */
fun JourneyMoreIntent.ChangeActivityStatusIntent.toMoreSnackBarData(): JourneyMoreSnackBarData {
    return JourneyMoreSnackBarData(
        activityId,
        activityStatus,
        undoActivityStatus,
        undo,
        activityTitle,
        journeyMoreUiState,
        maxVisibleCount
    )
}
