/*
 * Handles a reminder action according to its current result state. A Success shows its message as
 * a long feedback toast and returns the action unchanged. An Idle asks for notification permission
 * and reports the action back as Empty when granted or Hidden when refused. canHandle declares
 * every other state unhandled, and handle ignores them. Results flow back through the supplied
 * callback as the action or a copy of it.
 */
package reminders3

import android.app.Activity
import app.action.ActionHandler
import app.permission2.NotificationPermissionHelper
import app.reminder2.ReminderSemantics
import app.reminder.action.ReminderAction
import app.reminder.ui.ReminderConfig
import reminders2.ReminderResult
import ui.feedback.MessageBuilder
import ui.feedback.FeedbackFactory

internal open class ReminderActionHandler(
    private val config: ReminderConfig,
    private val semantics: ReminderSemantics,
    private val pushNotificationHelper: NotificationPermissionHelper) : ActionHandler<ReminderAction> {

    override fun canHandle(action: ReminderAction): Boolean {
        return action.state is ReminderResult.Idle || action.state is ReminderResult.Success
    }

    override fun handle(activity: Activity, action: ReminderAction, callback: (ReminderAction) -> Unit) {
        super.handle(activity, action, callback)
        when (action.state) {
            is ReminderResult.Success -> showToast(action, action.state, callback)
            is ReminderResult.Idle -> requestNotificationPermission(activity, action, callback)
            else -> {}
        }
    }

    protected open fun requestNotificationPermission(activity: Activity, action: ReminderAction, callback: (ReminderAction) -> Unit) {
        pushNotificationHelper.requestPermission(activity) { granted ->
            granted?.let {
                if (it) {
                    callback(action.copy(state = ReminderResult.Empty))
                } else {
                    callback(action.copy(state = ReminderResult.Hidden))
                }
            }
        }
    }

    protected open fun showToast(action: ReminderAction, state: ReminderResult.Success,
                                  callback: (ReminderAction) -> Unit) {
        // A null or empty message skips the toast, but the callback still runs so the caller gets
        // the action back.
        if (!state.message.isNullOrEmpty()) {
            FeedbackFactory.fromDefaultController()
                    .setText(state.message!!)
                    .setDuration(MessageBuilder.Duration.LONG)
                    .show()
        }
        callback(action)
    }
}
