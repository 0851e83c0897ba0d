/*
 * Background job that rebuilds reminder scheduling: it gets the reminders component, loads
 * reminders from its store through getOnSerials, turns them into sessions and passes those to the
 * component's notifier for scheduling. It returns success whenever these calls complete without
 * throwing.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pritelor.core.model.ProductCore
import reminders.RemindersComponent

internal class RemindersRescheduleWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val component = ProductCore.getInstance().getComponent(RemindersComponent::class.java)
        val reminderStore = component.createReminderStore()
        val reminders = reminderStore.getOnSerials()
        val scheduledReminders = reminderStore.getSessions(reminders)
        component.createNotifier().scheduleReminders(scheduledReminders)
        return Result.success()
    }
}
