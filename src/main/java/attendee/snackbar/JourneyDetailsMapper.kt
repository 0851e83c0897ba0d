/*
 * Copies the details-screen status change intent, field for field, into the snackbar data that
 * screen shows, without changing any value.
 */
package attendee.snackbar

import app.zenritia.JourneyActivityDetailsIntent

/**
 * Positional arguments: isUndo fills undo, and the two ActivityStatus values must stay in this
 * order.
 */
fun JourneyActivityDetailsIntent.ChangeActivityStatusIntent.toDetailsSnackBarData(): JourneyDetailsSnackBarData {
    return JourneyDetailsSnackBarData(
        activityId,
        activityStatus,
        undoActivityStatus,
        undo,
        journeyUiState
    )
}
