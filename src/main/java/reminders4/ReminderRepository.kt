package reminders4

import app.reactive.Observable2
import app.reactive.asObservable
import app.reminder3.Reminder
import app.reminder3.ReminderStatus
import app.reminders.ReminderScheduler
import app.reminders.local.ReminderRepository as LocalReminderRepository
import com.pritelor.core.model.ObjectIdentifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

open class ReminderRepository(
  private val localSource: LocalReminderRepository,
  private val reminderService: ReminderScheduler,
  private val coroutineScope: CoroutineScope,
) {

  // Channel for Flow-based consumers
  private val reminderChannel = Channel<Reminder>(Channel.BUFFERED)

  open suspend fun setReminder(reminder: Reminder): Reminder {
    val result = localSource.save(reminder)
    coroutineScope.launch {
      val list = localSource.load(listOf(reminder.objectIdentifier.id))
      if (reminder.status == ReminderStatus.ReminderOn) {
        this@ReminderRepository.reminderService.scheduleReminders(list)
      } else {
        this@ReminderRepository.reminderService.cancelReminders(list)
      }
    }
    // Send to channel for Flow consumers
    reminderChannel.send(result)
    return result
  }

  open suspend fun queryReminder(objectIdentifier: ObjectIdentifier): Reminder? {
    return localSource.query(objectIdentifier)
  }

  open fun observeReminders(objectIdentifiers: List<ObjectIdentifier>): Flow<Reminder?> {
    return localSource.observe(objectIdentifiers)
  }

  /**
   * Observe reminder changes as an Observable.
   * Emits new reminder values whenever setReminder() is called.
   */
  open fun observeState(): Observable2<Reminder> {
    return reminderChannel.receiveAsFlow().asObservable()
  }

}
