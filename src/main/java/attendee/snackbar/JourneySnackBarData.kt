/*
 * Lets snackbar code read undo and activityStatus without knowing the screen variant.
 */
package attendee.snackbar

import app.attendee.ActivityStatus

/**
 * Sealed, so a when over the three variants in this package is exhaustive without an else.
 */
sealed interface JourneySnackBarData {
    val undo: Boolean
    val activityStatus: ActivityStatus
}
