/*
 * Reads the reminder timeframe from settings on each access, defaulting to 5.
 */
package app.reminder.ui

import app.resources.Settings

class ReminderTimeframeConfig : ReminderConfig {
    override val timeframe: Long
        get() = Settings.getLong("CONFIG_action_reminder_default_timeframe", 5L)
}
