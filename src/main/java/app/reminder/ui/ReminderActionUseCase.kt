/*
 * Turns a reminder toggle request into a stream of states for the UI. execute first checks the
 * action's state and the reminder's status, and may echo the action, reset it to Cleared, or stop
 * at Idle. Otherwise it emits Dismissed and then the outcome of updateReminder. updateReminder
 * calls the toggler, and resolveReminderState maps the toggled reminder to a success message or an
 * error.
 */
package app.reminder.ui

import app.action.ActionExecutor
import app.error.ApiException
import app.permission2.NotificationPermissionHelper
import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import app.reminder.ReminderToggler
import app.reminder.action.ReminderAction
import app.reminder2.ReminderSemantics
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import reminders2.ReminderResult
import kotlinx.coroutines.flow.flow

open class ReminderActionUseCase(
    private val reminderUseCase : ReminderToggler,
    private val config: ReminderConfig,
    private val semantics : ReminderSemantics,
    private val pushNotificationHelper: NotificationPermissionHelper
) : ActionExecutor<ReminderAction> {

    override fun execute(action: ReminderAction): Observable<ReminderAction> {
        return flow {
            // Checks run in order, so a Loading action is echoed even if its reminder is disabled,
            // and a finished Error, Success or Hidden state is reset to Cleared instead of
            // toggling again.
            val shortCut: ReminderAction? = when {
                action.state is ReminderResult.Loading -> action
                action.reminder.status == ReminderStatus.ReminderDisabled -> action
                action.state is ReminderResult.Error -> action.copy(state = ReminderResult.Cleared)
                action.state is ReminderResult.Success -> action.copy(state = ReminderResult.Cleared)
                action.state is ReminderResult.Hidden -> action.copy(state = ReminderResult.Cleared)
                else -> null
            }

            if (shortCut != null) {
                emit(shortCut)
                return@flow
            }

            // Without notification permission a reminder that is off is not toggled; the action
            // settles at Idle instead.
            if (pushNotificationHelper.isPermissionGranted().not()
                && action.reminder.status == ReminderStatus.ReminderOff) {
                emit(action.copy(state = ReminderResult.Idle))
                return@flow
            }

            // Dismissed goes out before the suspending toggle, so the UI receives it while the
            // call runs.
            emit(action.copy(state = ReminderResult.Dismissed))
            emit(updateReminder(action))
        }.asObservable()
    }

    protected open suspend fun updateReminder(action: ReminderAction): ReminderAction =
        try {
            val newReminder = reminderUseCase.toggleReminder(action.reminder)
            // The returned action is built from the toggled reminder and its resolved state; an
            // ApiException from the toggle becomes an Error state instead.
            action.copy(newReminder, resolveReminderState(action.reminder, newReminder))
        } catch (e: ApiException) {
            action.copy(state = ReminderResult.Error(e))
        }

    protected open fun resolveReminderState(
        previousReminder: Reminder,
        newReminder: Reminder
    ): ReminderResult {

        // If the toggle returns an equal reminder, nothing changed, and that is reported as an
        // error.
        if (previousReminder == newReminder) return ReminderResult.Error(ApiException())

        val message = when (newReminder.status) {
            ReminderStatus.ReminderOn -> semantics.getReminderSetSuccessMessage(config.timeframe.toString())
            ReminderStatus.ReminderOff -> semantics.getReminderRemovedMessage()
            else -> null
        }

        // A status other than on or off has no message and therefore also becomes an error.
        return message?.let(ReminderResult::Success) ?: ReminderResult.Error(ApiException())
    }
}
