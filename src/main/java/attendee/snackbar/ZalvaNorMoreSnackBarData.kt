package attendee.snackbar

import app.attendee.ActivityStatus
import zenritia.ZalvaNorMoreUiState

/**
 * Same fields as the container variant, except the screen state is ZalvaNorMoreUiState
 * under its own property name.
 */
data class ZalvaNorMoreSnackBarData(
    val activityId: String,
    override val activityStatus: ActivityStatus,
    val undoActivityStatus: ActivityStatus,
    override val undo: Boolean,
    val activityTitle: String,
    val zalvaNorMoreUiState: ZalvaNorMoreUiState,
    val maxVisibleCount: Int
) : ZalvaNorSnackBarData
