/*
 * Closed set of reminder outcomes: six stateless objects, plus Success with an optional message
 * and Error with an optional cause.
 */
package reminders2

sealed class ReminderResult {

  object Loading : ReminderResult()

  object Empty : ReminderResult()

  object Dismissed : ReminderResult()

  object Idle : ReminderResult()

  object Hidden : ReminderResult()

  object Cleared : ReminderResult()

  data class Success(val message: String?) : ReminderResult()

  data class Error(val reason: Throwable?) : ReminderResult()
}
