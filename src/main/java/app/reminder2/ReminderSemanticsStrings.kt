/*
 * Every getter reads Settings again on each access and nothing is cached, so a changed setting
 * shows on the next read.
 */
package app.reminder2

import app.resources.Settings
import reminders.R

/**
 * Each text is read from Settings under a SEMANTICS_ key, with the bundled string as fallback.
 */
open class ReminderSemanticsStrings : ReminderSemantics {
    override val reminderOnText: String
        get() = Settings.getStringRes("SEMANTICS_reminder_on_text", R.string.reminder_on_text)

    override val reminderOffText: String
        get() = Settings.getStringRes("SEMANTICS_reminder_off_text", R.string.reminder_off_text)

    override val reminderDisabledText: String
        get() = Settings.getStringRes("SEMANTICS_reminder_disabled_text", R.string.reminder_disabled_text)

    /**
     * Replaces every "{:timeframe:}"; text without it comes back unchanged.
     */
    override fun getReminderSetSuccessMessage(timeframe: String): String =
        Settings.getStringRes("SEMANTICS_reminder_set_success_message", R.string.reminder_set_success_message)
            .replace("{:timeframe:}", timeframe)

    override fun getReminderRemovedMessage(): String =
        Settings.getStringRes("SEMANTICS_reminder_removed_message", R.string.reminder_removed_message)

    /**
     * Example: the text "Starts in {:minutes:} min" with minutes "15" gives "Starts in 15 min".
     */
    override fun getReminderPushTitle(minutes: String): String =
        Settings.getStringRes("SEMANTICS_reminder_push_title", R.string.reminder_push_title)
            .replace("{:minutes:}", minutes)

    /**
     * Same rule with "{:title:}"; any other placeholder is left in place.
     */
    override fun getReminderPushMessage(title: String): String =
        Settings.getStringRes("SEMANTICS_reminder_push_message", R.string.reminder_push_message)
            .replace("{:title:}", title)
}
