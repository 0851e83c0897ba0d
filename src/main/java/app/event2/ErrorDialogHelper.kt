/*
 * Turns an event status into an alert dialog shown on the given activity, and sends every outcome
 * back to one optional click listener. showErrorFor picks the case. The upgrade status gets a
 * dialog whose texts come from an app component, with an extra button that opens a link when one
 * is set. Every other status gets a message dialog with a single button.
 */
package app.event2

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import text.StringUtils
import app.config2.AccessibilityStrings
import app.eventselection.EventStatus
import app.extensions.getAppComponent
import app.setup.AppServices
import app.resources.StringIds
import app.util.AppUtils
import app.util.ApiRequestSigner as NetworkUtils

open class ErrorDialogHelper(private val activity: FragmentActivity) {

    /**
     * Shows a dialog for when the app needs to be upgraded.
     */
    private fun showUpgradeDialog(listener: DialogInterface.OnClickListener?) {

        // The upgrade title, message and button labels all come from this one messages object that
        // the app component creates.
        val product = ProductCore.getInstance()
        val resources =
            product.getAppComponent(AppServices::class.java).createUpgradeMessages()

        // The positive button passes the real dialog and button id to the listener, but cancelling
        // calls it with a null dialog and 0, so a listener must accept null.
        val builder = AlertDialog.Builder(activity)
            .setTitle(resources.getTitleText())
            .setMessage(resources.getMessageText())
            .setPositiveButton(resources.getDismissText()) { dialog: DialogInterface?, which: Int ->
                    listener?.onClick(dialog, which)
                }
            .setOnCancelListener { dialog: DialogInterface? ->
                    listener?.onClick(null, 0)
                }

        // The event code from the built app info is used as the link target for the store button.
        val deeplinkLocator =
            product.getAppComponent(AppInfoProvider::class.java).buildAppInfo().eventCode
        // When that code is empty, the store button is left out and the dialog keeps only its
        // dismiss button.
        if (!StringUtils.isEmpty(deeplinkLocator)) {
            builder.setNeutralButton(resources.getOpenStoreText()
            ) { dialog: DialogInterface?, which: Int ->
                    AppUtils.openWebLink(activity.applicationContext, deeplinkLocator)
                    // The listener still runs after the link opens, and it receives the neutral
                    // button's id.
                    listener?.onClick(dialog, which)
                }
        }
        builder.create().show()
    }

    /**
     * Generates an error dialog.
     */
    private fun showErrorDialog(msgTitle: String, msg: String, listener: DialogInterface.OnClickListener?) {
        AlertDialog.Builder(activity)
            .setTitle(msgTitle)
            .setMessage(msg)
            .setNegativeButton(StringIds.ok) { dialog: DialogInterface?, which: Int ->
                    listener?.onClick(dialog, which)
                }
            .setOnCancelListener { dialog: DialogInterface? ->
                    listener?.onClick(null, 0)
                }
            .create()
            .show()
    }

    /**
     * Shows an error dialog for the given event status.
     */
    open fun showErrorFor(status: EventStatus?, listener: DialogInterface.OnClickListener?) {
        // A null status falls through to the else branch and shows the generic error text.
        when (status) {
            EventStatus.ErrorAppUpgradeRequired -> showUpgradeDialog(listener)
            EventStatus.ErrorPastEvent -> showErrorDialog(
                AccessibilityStrings.pastEventInactiveTitle(),
                AccessibilityStrings.pastEventInactiveText(),
                listener
            )

            EventStatus.ErrorUpcomingEvent -> showErrorDialog(
                AccessibilityStrings.upcomingEventInactiveTitle(),
                AccessibilityStrings.upcomingEventInactiveText(),
                listener
            )

            EventStatus.ErrorInvalidEvent -> {
                var message = AccessibilityStrings.invalidEventText()
                // With no network, the connection-required text replaces the invalid-event text,
                // and the title stays empty.
                if (!NetworkUtils.isNetworkAvailable()) {
                    message = AccessibilityStrings.internetConnectionRequired()
                }
                showErrorDialog("", message, listener)
            }

            else -> showErrorDialog("", AccessibilityStrings.genericErrorMsg(), listener)
        }
    }
}
