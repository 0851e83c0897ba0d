/*
 * Singleton action type whose name is the fixed string reminder.
 */
package reminders2

import app.action.ActionType

object ReminderType : ActionType {
  private const val TYPE_NAME = "reminder"
  override fun getName(): String {
    return TYPE_NAME
  }
}
