/*
 * Shows the user-facing result of a registration action, then hands the next model to callback.
 * handle dispatches on state: Success shows a short feedback message, Conflicted shows a drop/swap
 * confirmation dialog, and UnregisterRequested shows a confirm dialog. Error goes to the login
 * takeover, a lock alert or a feedback message. Dialog answers become new states passed to
 * callback, while the feedback paths wait 1500 ms on a main-thread scope before calling back.
 * canHandle and handle must list the same states.
 */
package registration.takeover

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.action.ActionHandler
import app.dialog.strings.RegistrationSemantics
import app.registration2.RegistrationState
import app.util.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import registration.action.RegistrationActionModel
import registration2.ConflictingRegistrations
import registration2.ConnectionException
import registration2.RegistrationFailure
import ui.feedback.FeedbackFactory
import ui.feedback.MessageBuilder

/**
 * loginTakeOver is any function of this shape, for example LoginTakeOver. When conflictFormatter
 * is null, the raw template text is shown.
 */
open class RegistrationActionTakeOverRender(
    private val loginTakeOver: (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit,
    private val registrationSemantics: RegistrationSemantics,
    private val conflictFormatter: ConflictMessageFormatter?
) : ActionHandler<RegistrationActionModel> {

    companion object

    /**
     * The SupervisorJob keeps one failing delayed callback from cancelling the others.
     * Dispatchers.Main runs those callbacks on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun canHandle(action: RegistrationActionModel): Boolean {

        val state = action.state

        // Exactly the four states that handle has branches for. Other states, such as Idle, are
        // refused.
        return state is RegistrationState.Success
                || state is RegistrationState.Conflicted
                || state is RegistrationState.UnregisterRequested
                || state is RegistrationState.Error
    }

    private fun conflictMessage(conflictingRegistrations: ConflictingRegistrations): String {
        // Removing more than one registration picks the plural template: remove size 2 gives
        // multiDropswapMessage, while sizes 1 or 0 give dropswapMessage.
        val text = if (conflictingRegistrations.remove.size > 1) {
            registrationSemantics.multiDropswapMessage
        } else {
            registrationSemantics.dropswapMessage
        }
        return conflictFormatter?.formatConflict(conflictingRegistrations, text) ?: text
    }

    override fun handle(activity: Activity, action: RegistrationActionModel, callback: (RegistrationActionModel) -> Unit) {

        super.handle(activity, action, callback)

        val state = action.state
        if (state is RegistrationState.Success) {
            showSuccessAlert(action, state, callback)
        } else if (state is RegistrationState.Conflicted) {
            showPromptDialog(activity, action, state, callback)
        } else if (state is RegistrationState.UnregisterRequested) {
            showChoiceDialog(activity, action, state, callback)
        } else if (state is RegistrationState.Error) {
            showError(activity, action, state, callback)
        } else {
            // Reached only if handle is called for a state canHandle rejects. No callback is made
            // in that case.
            Logger.error("RegTakeOverRender", "Render(): RegistrationActionModel.state does not match expected.")
        }
    }

    protected open fun showPromptDialog(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.Conflicted,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Android also fires the dismiss listener after a button click, so this flag stops the
        // callback from running twice. A back press or outside touch counts as a cancel.
        var buttonClicked = false
        val message = conflictMessage(state.conflictingRegistrations)
        val alert = AlertDialog.Builder(activity)
            .setTitle(registrationSemantics.dropswapTitle)
            .setMessage(message)
            .setPositiveButton(registrationSemantics.dropswapConfirmButton) { _, _ ->
                buttonClicked = true
                // Confirming carries the same conflict set forward as ResolveConflict.
                callback(action.copy(state = RegistrationState.ResolveConflict(state.conflictingRegistrations)))
            }
            .setNegativeButton(registrationSemantics.dropswapCancelButton) { _, _ ->
                buttonClicked = true
                // Cancelling is reported as an Error holding a bare Throwable with no message.
                callback(action.copy(state = RegistrationState.Error(Throwable())))
            }
            .setOnDismissListener {
                if (!buttonClicked) {
                    callback(action.copy(state = RegistrationState.Error(Throwable())))
                }
            }
            .create()

        alert.show()
    }

    protected open fun showError(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.Error,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // For RegistrationFailure the callback is left entirely to loginTakeOver.
        if (state.reason is RegistrationFailure) {
            loginTakeOver.invoke(activity, action, callback)
        } else if (state.reason is ConnectionException) {
            val alert = AlertDialog.Builder(activity)
                .setTitle(registrationSemantics.lockAlertTitle)
                .setMessage(state.reason.message)
                .setPositiveButton(registrationSemantics.lockAlertConfirmButton, null)
                .create()

            alert.show()
            // The callback runs right away, without waiting for the alert to be closed.
            callback.invoke(action)
        } else {
            // A null or empty message skips both the feedback and the delay.
            val mes = state.reason?.message
            if (mes != null && mes.isNotEmpty()) {
                FeedbackFactory
                    .fromDefaultController()
                    .setText(mes)
                    .setDuration(MessageBuilder.Duration.SHORT)
                    .show()

                // The 1500 ms wait keeps the short message visible before the next step runs.
                scope.launch {
                    kotlinx.coroutines.delay(1500)
                    callback.invoke(action)
                }
            } else {
                callback.invoke(action)
            }
        }
        // Logged for every error branch after its UI starts. A null message is logged as
        // "Unknown".
        Logger.error("RegTakeOverRender", "Exception during registration: " + (state.reason?.message ?: "Unknown"))
    }

    /**
     * Same pattern as the generic error branch: show a non-empty message, wait 1500 ms, then call
     * back. Otherwise it calls back at once.
     */
    protected open fun showSuccessAlert(action: RegistrationActionModel, state: RegistrationState.Success, callback: (RegistrationActionModel) -> Unit) {
        val mes = state.message
        if (mes != null && mes.isNotEmpty()) {
            FeedbackFactory
                .fromDefaultController()
                .setText(mes)
                .setDuration(MessageBuilder.Duration.SHORT)
                .show()

            scope.launch {
                kotlinx.coroutines.delay(1500)
                callback.invoke(action)
            }
        } else {
            callback.invoke(action)
        }
    }

    protected open fun showChoiceDialog(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.UnregisterRequested,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Uses the same dismiss guard as showPromptDialog. Confirming yields UnregisterConfirmed
        // for state.registration; cancelling or dismissing yields Error.
        var buttonClicked = false
        val alert = AlertDialog.Builder(activity)
            .setTitle(registrationSemantics.unregisterTitle)
            .setMessage(registrationSemantics.unregisterMessage)
            .setPositiveButton(registrationSemantics.unregisterConfirmButton) { _, _ ->
                buttonClicked = true
                callback(action.copy(state = RegistrationState.UnregisterConfirmed(state.registration)))
            }
            .setNegativeButton(registrationSemantics.unregisterCancelButton) { _, _ ->
                buttonClicked = true
                callback(action.copy(state = RegistrationState.Error(Throwable())))
            }
            .setOnDismissListener {
                if (!buttonClicked) {
                    callback(action.copy(state = RegistrationState.Error(Throwable())))
                }
            }
            .create()

        alert.show()
    }
}
