/*
 * Pairs an object identifier with an optional reminder status, null by default.
 */
package app.reminder3

import com.pritelor.core.model.ObjectIdentifier

data class Reminder(
        val objectIdentifier: ObjectIdentifier,
        val status: ReminderStatus? = null)
