/*
 * Implements ActionFactory over ReminderRepository, using stored lookups (queryReminder,
 * observeReminders) and its state stream (observeState).
 */
package app.reminder.action

import app.action.ActionFactory
import app.reminder3.Reminder
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.rxObservable
import reminders2.ReminderResult
import reminders4.ReminderRepository

/**
 * Builds reminder actions from the stored reminders, and again whenever one is set.
 */
open class ReminderFactory(private val reminderManager: ReminderRepository) : ActionFactory<ReminderAction> {

    /**
     * Blocks the calling thread until queryReminder returns. A missing reminder falls back to
     * Reminder(undoOf), with state Idle.
     */
    override fun createSync(undoOf: ObjectIdentifier): ReminderAction = runBlocking {
        ReminderAction(reminderManager.queryReminder(undoOf) ?: Reminder(undoOf))
    }

    /**
     * Does no lookup and returns at once, with a fresh Reminder in the Loading state.
     */
    override fun create(undoOf: ObjectIdentifier): ReminderAction = ReminderAction(Reminder(undoOf), ReminderResult.Loading)

    override fun createObservable(): Observable<ReminderAction> =
        reminderManager.observeState().map { ReminderAction(it) }

    /**
     * toList waits for observeReminders to complete, and filterNotNull drops null reminders first.
     * The Observable then sends one list, in flow order.
     */
    override fun createAll(models: List<ObjectIdentifier>): Observable<List<ReminderAction>> = rxObservable {
        send(reminderManager.observeReminders(models).filterNotNull().toList().map { ReminderAction(it) })
    }
}
