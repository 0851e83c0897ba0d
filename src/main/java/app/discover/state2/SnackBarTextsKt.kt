/*
 * Gives the snack bar its message and action label after a journey activity's status changes.
 */
package app.discover.state2

import android.content.Context
import app.attendee.ActivityStatus
import app.strings.AnalyticsFactory
import attendee.snackbar.JourneySnackBarData

/**
 * The snack bar text after an activity's status changed to [status]: the skip or complete success
 * message, or the undo message when the activity went back to incomplete. The activity title fills
 * the message's placeholder where it has one.
 */
fun snackBarMessage(status: ActivityStatus, activityTitle: String, journeySemantics: AnalyticsFactory): String? =
    when (status) {
        // Each text is a format string, so a message "%s skipped" with title "Keynote" gives
        // "Keynote skipped". A message with no placeholder comes back unchanged, since
        // String.format ignores unused arguments. Any other status gives null and skips
        // formatting.
        ActivityStatus.SKIPPED -> journeySemantics.skipSuccessMessage
        ActivityStatus.COMPLETED -> journeySemantics.completeSuccessMessage
        ActivityStatus.INCOMPLETE -> journeySemantics.undoSuccessMessage
        else -> null
    }?.let { String.format(it, activityTitle) }

/** The snack bar's undo label, or null when the change offers no undo. */
fun snackBarActionLabel(data: JourneySnackBarData, context: Context): String? = data.getCompletionLabel(context)
