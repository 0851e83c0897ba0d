/*
 * Flips a reminder between on and off, tracks an analytics event for the new state and saves it
 * through the repository.
 */
package app.reminder

import app.analytics.EventTracker
import app.content.DataObject
import app.reminder.analytics.ReminderEvent
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import com.pritelor.core.model.ObjectIdentifier
import reminders4.toEntityRef
import reminders4.ReminderRepository

open class ReminderToggler(
    private val reminderRepository: ReminderRepository,
    private val analyticsTrackUseCase: EventTracker,
    private val toDataObject: (ObjectIdentifier) -> DataObject? = ObjectIdentifier::toEntityRef
) {
    protected open fun publishReminder(reminder: Reminder) {
        // No event is tracked when the identifier maps to no DataObject.
        toDataObject(reminder.objectIdentifier)?.let {
            analyticsTrackUseCase.trackEvent(ReminderEvent(it, reminder))
        }
    }

    open suspend fun toggleReminder(reminder: Reminder): Reminder {
        // Only On and Off flip, so On becomes Off. Disabled and any other status return the input
        // unchanged, with no event and no write.
        val newStatus = when (reminder.status) {
            ReminderStatus.ReminderDisabled -> return reminder
            ReminderStatus.ReminderOn -> ReminderStatus.ReminderOff
            ReminderStatus.ReminderOff -> ReminderStatus.ReminderOn
            else -> return reminder
        }

        val newReminder = reminder.copy(status = newStatus)
        // The event is tracked before the write, so it is sent even if setReminder fails. The
        // caller gets the reminder the repository returns, not newReminder.
        publishReminder(newReminder)
        return reminderRepository.setReminder(newReminder)
    }
}
