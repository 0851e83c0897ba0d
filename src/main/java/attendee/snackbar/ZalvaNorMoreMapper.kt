package attendee.snackbar

import app.zenritia.ZalvaNorMoreIntent

/**
 * Positional arguments: isUndo fills undo, and swapping the two ActivityStatus values would
 * compile without error.
 */
fun ZalvaNorMoreIntent.ChangeActivityStatusIntent.toMoreSnackBarData(): ZalvaNorMoreSnackBarData {
    return ZalvaNorMoreSnackBarData(
        activityId,
        activityStatus,
        undoActivityStatus,
        undo,
        activityTitle,
        zalvaNorMoreUiState,
        maxVisibleCount
    )
}
