/*
 * Sends a manually entered code to GameApi as a CODE tracking event and reports the outcome in
 * long feedback messages. The callback result goes to handleSubmitResult, which refreshes sections
 * and actions on success before choosing what to show.
 */
package app.game

import android.text.TextUtils
import app.config2.AccessibilityStrings
import app.resources.StringIds
import app.util.ApiRequestSigner
import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder
import java.util.HashMap

internal class ManualCodeSubmitter {

    fun submit(code: String) {
        val path = HashMap<String, Any>()
        path["code"] = code

        // The offline notice does not return early, so the request is still made.
        if (!ApiRequestSigner.isNetworkAvailable()) {
            FeedbackFactory.fromDefaultController()
                .setDuration(MessageBuilder.Duration.LONG)
                .setText(AccessibilityStrings.gameActionScannerOfflineAlertMessage())
                .show()
        }

        GameApi.getInstance().trackActionWithCallback(TrackingEvent.CODE, path) { success, message -> handleSubmitResult(success, message) }
    }

    private fun handleSubmitResult(success: Boolean?, message: String?) {
        if (success == true) {
            GameApi.getInstance().fetchSections()
            GameApi.getInstance().syncActions()
        }

        // A non-empty message wins over the generic text; a null success with no message shows
        // nothing.
        if (!TextUtils.isEmpty(message)) {
            FeedbackFactory.fromDefaultController()
                .setDuration(MessageBuilder.Duration.LONG)
                .setText(message)
                .show()
        } else if (success == false) {
            FeedbackFactory.fromDefaultController()
                .setDuration(MessageBuilder.Duration.LONG)
                .setTextResource(StringIds.codeSubmitFailed)
                .show()
        }
    }
}
