package attendee.snackbar

import app.attendee.ActivityStatus
import zenritia.ZalvaNorUiState

/**
 * Holds both the new status and the undo status, plus the screen state and maxVisibleCount copied
 * from the intent.
 */
data class ZalvaNorContainerSnackBarData(
    val activityId: String,
    override val activityStatus: ActivityStatus,
    val undoActivityStatus: ActivityStatus,
    override val undo: Boolean,
    val activityTitle: String,
    val zalvaNorUiState: ZalvaNorUiState,
    val maxVisibleCount: Int
) : ZalvaNorSnackBarData
