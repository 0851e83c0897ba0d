/*
 * After the device finishes booting, enqueues a one-time RemindersRescheduleWorker with
 * WorkManager. Any other broadcast action is ignored.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker

class RemindersAlarmSetter : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // AlarmManager alarms are cleared on reboot, so reminders have to be scheduled again once
        // BOOT_COMPLETED arrives.
        if (intent.action == "android.intent.action.BOOT_COMPLETED") {
            val workRequest = OneTimeWorkRequestBuilder<RemindersRescheduleWorker>().build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
