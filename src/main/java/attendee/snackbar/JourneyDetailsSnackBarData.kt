/*
 * Snackbar payload for a status change on the activity details screen; unlike the container
 * variant, it carries no title or visible count.
 */
package attendee.snackbar

import app.attendee.ActivityStatus
import zenritia.JourneyActivityDetailsUiState

data class JourneyDetailsSnackBarData(
    val activityId: String,
    override val activityStatus: ActivityStatus,
    val undoActivityStatus: ActivityStatus,
    override val undo: Boolean,
    val journeyUiState: JourneyActivityDetailsUiState
) : JourneySnackBarData
