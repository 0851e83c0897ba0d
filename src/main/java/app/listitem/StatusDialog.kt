/*
 * Shows an error dialog for an event status and creates a fresh helper on each call; both the
 * status and the click listener may be null.
 */
package app.listitem

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import app.event2.ErrorDialogHelper
import app.eventselection.EventStatus

/**
 * Shows why an event could not be opened (the error dialogs of ErrorDialogHelper).
 */
class StatusDialog(private val activity: FragmentActivity) {
    fun show(status: EventStatus?, listener: DialogInterface.OnClickListener?) {
        ErrorDialogHelper(activity).showErrorFor(status, listener)
    }
}
