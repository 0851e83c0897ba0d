/*
 * Ties a Reminder to its progress as an Action; copy it with a new state to advance it.
 */
package app.reminder.action

import app.action.Action
import app.action.ActionType
import app.reminder3.Reminder
import com.pritelor.core.model.ObjectIdentifier
import reminders2.ReminderResult
import reminders2.ReminderType

/**
 * The reminder action of one session: its reminder and where the action stands.
 */
data class ReminderAction(
    val reminder: Reminder,
    val state: ReminderResult = ReminderResult.Idle,
) : Action {
    /**
     * type is always ReminderType and model is always the reminder's objectIdentifier, so both
     * follow the wrapped reminder.
     */
    override val type: ActionType get() = ReminderType
    override val model: ObjectIdentifier get() = reminder.objectIdentifier
}
