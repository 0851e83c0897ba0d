/*
 * Snackbar payload for a status change of a journey activity, carrying the status to restore on
 * undo and the container's JourneyUiState.
 */
package attendee.snackbar

import app.attendee.ActivityStatus
import zenritia.JourneyUiState

data class JourneyContainerSnackBarData(
    val activityId: String,
    override val activityStatus: ActivityStatus,
    val undoActivityStatus: ActivityStatus,
    override val undo: Boolean,
    val activityTitle: String,
    val journeyUiState: JourneyUiState,
    val maxVisibleCount: Int
) : JourneySnackBarData
