/*
 * Text provider that ReminderSemanticsStrings fills from Settings. The three methods that take a
 * String put that value into their text.
 */
package app.reminder2

/**
 * Texts of the reminder action and of the reminder notification.
 */
interface ReminderSemantics {
    val reminderOnText: String
    val reminderOffText: String
    val reminderDisabledText: String

    fun getReminderSetSuccessMessage(timeframe: String): String

    fun getReminderRemovedMessage(): String

    fun getReminderPushTitle(minutes: String): String

    fun getReminderPushMessage(title: String): String
}
