package attendee.snackbar

import app.attendee.ActivityStatus
import zenritia.JourneyMoreUiState

/**
 * Same fields as the container variant, except the screen state is JourneyMoreUiState
 * under its own property name.
 */
data class JourneyMoreSnackBarData(
    val activityId: String,
    override val activityStatus: ActivityStatus,
    val undoActivityStatus: ActivityStatus,
    override val undo: Boolean,
    val activityTitle: String,
    val journeyMoreUiState: JourneyMoreUiState,
    val maxVisibleCount: Int
) : JourneySnackBarData
