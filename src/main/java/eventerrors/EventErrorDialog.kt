/*
 * Maps an event status to an error message and shows it in an alert that cannot be cancelled. Back
 * or an outside tap cannot dismiss it, so the OK button and its listener are the only way out.
 */
package eventerrors

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.eventselection.EventStatus
import app.resources.R

/**
 * Tells the user why the chosen event can't be opened; OK hands on to the listener.
 */
class EventErrorDialog(private val activity: Activity) {

    fun show(status: EventStatus, listener: DialogInterface.OnClickListener) {
        // Any status not named here falls back to the invalid-event message.
        val message = when (status) {
            EventStatus.ErrorPastEvent -> R.string.event_error_past
            EventStatus.ErrorUpcomingEvent -> R.string.event_error_upcoming
            EventStatus.ErrorAppUpgradeRequired -> R.string.event_error_upgrade_required
            else -> R.string.event_error_invalid
        }
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, listener)
            .show()
    }
}
