package attendee.snackbar

import app.zenritia.ZalvaNorActivityDetailsIntent

/**
 * Positional arguments: isUndo fills undo, and the two ActivityStatus values must stay in this
 * order.
 */
fun ZalvaNorActivityDetailsIntent.ChangeActivityStatusIntent.toDetailsSnackBarData(): ZalvaNorDetailsSnackBarData {
    return ZalvaNorDetailsSnackBarData(
        activityId,
        activityStatus,
        undoActivityStatus,
        undo,
        zalvaNorUiState
    )
}
