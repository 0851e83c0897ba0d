/*
 * Wraps the local reminder store. setReminder saves a reminder, schedules or cancels its
 * notifications in the background and broadcasts the saved value to observeState subscribers,
 * while the query and observe methods read straight from the local store.
 */
package reminders4

import io.reactivex.Observable
import kotlinx.coroutines.rx2.asObservable
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import app.reminders.ReminderScheduler
import app.reminders.local.ReminderRepository as LocalReminderRepository
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

open class ReminderRepository(
  private val localSource: LocalReminderRepository,
  private val reminderService: ReminderScheduler,
  private val coroutineScope: CoroutineScope,
) {

  // Shared flow for Flow-based consumers
  private val reminderChannel = MutableSharedFlow<Reminder>()

  open suspend fun setReminder(reminder: Reminder): Reminder {
    // If the store returns null, the input reminder is used as the result.
    val result = localSource.setReminder(reminder) ?: reminder
    // Launched without waiting, so setReminder returns before scheduling completes; it uses the
    // input reminder's id and status, not the stored result.
    coroutineScope.launch {
      val list = localSource.getSessions(listOf(reminder.objectIdentifier.id))
      if (reminder.status == ReminderStatus.ReminderOn) {
        this@ReminderRepository.reminderService.scheduleReminders(list)
      } else {
        this@ReminderRepository.reminderService.cancelReminders(list)
      }
    }
    // Emit to shared flow for Flow consumers
    reminderChannel.emit(result)
    return result
  }

  open suspend fun queryReminder(objectIdentifier: ObjectIdentifier): Reminder? {
    return localSource.getReminder(objectIdentifier)
  }

  open fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder?> {
    return localSource.observeReminders(objectIdentifiers)
  }

  /**
   * Observe reminder changes as an Observable.
   * Emits new reminder values whenever setReminder() is called.
   */
  open fun observeState(): Observable<Reminder> {
    // The shared flow has no replay, so subscribers only see reminders set after they subscribe.
    return reminderChannel.asObservable()
  }

}
