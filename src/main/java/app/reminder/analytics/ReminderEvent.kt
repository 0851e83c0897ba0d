/*
 * Builds the tracking data from the object and the reminder each time properties is read; it keeps
 * only those two references.
 */
package app.reminder.analytics

import app.analytics.TrackingEvent
import app.content.DataObject
import app.content.InterestKeys
import app.reminder3.Reminder
import app.reminder3.ReminderStatus

/**
 * Reminder toggle action tracker (app/reminder/ReminderToggler): the object the reminder is set on,
 * and 1 when it was turned on, 0 when off.
 */
class ReminderEvent(private val dataObject: DataObject, private val reminder: Reminder) : TrackingEvent {
    override val name get() = "reminder_toggle.v1"

    /**
     * linkedMapOf keeps the keys in this order. value is 1 only for ReminderOn, so every other
     * status reports 0, not only off.
     */
    override val properties: Map<String, Any?>
        get() = linkedMapOf(
            "objectType" to InterestKeys.typeOf(dataObject),
            "objectSubType" to dataObject.detailsDisplayType,
            "objectId" to dataObject.serial,
            "title" to dataObject.name(),
            "value" to if (reminder.status == ReminderStatus.ReminderOn) 1 else 0
        )
}
