/*
 * Handles a reminder alarm broadcast. When permission is granted and the account is opted in to
 * push, it shows a notification built from the intent extras and marks the reminder delivered in
 * the reminder store. Any exception, including a missing component, is caught and logged at info
 * level. A failing reminder is therefore dropped rather than crashing the receiver.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import features.AccountProvider
import app.reminders.NotificationHelper
import app.util.Logger
import com.pritelor.core.model.ProductCore
import kotlinx.coroutines.runBlocking
import reminders.RemindersComponent

class RemindersAlarmReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val reminderComponent = ProductCore.getInstance().getComponent(RemindersComponent::class.java)
            val checkPermission  = reminderComponent.createPushMessage()
            val accountComponent = ProductCore.getInstance().getComponent(AccountProvider::class.java)
            val pushService  = accountComponent.stateStore
            // If either check fails, the broadcast is ignored and the reminder is not marked
            // delivered.
            if(checkPermission.isPermissionGranted() && pushService.isOptedIn) {
                val extra = intent?.extras
                // Missing extras fall back to id 0, the title "Reminder", and an empty subtitle
                // and deeplink. The empty deeplink parses to an empty Uri.
                val reminderId = extra?.getInt("requestCode") ?: 0
                val reminderTitle = extra?.getString("title") ?: "Reminder"
                val reminderSubtitle = extra?.getString("subtitle") ?: ""
                val deeplinkUrl = extra?.getString(
                    "deeplink"
                ) ?: ""
                val deeplink = Uri.parse(deeplinkUrl)

                if (context != null) {
                    NotificationHelper.showReminderNotification(
                        context,
                        reminderId,
                        reminderTitle,
                        reminderSubtitle,
                        deeplink
                    )
                }
                // runBlocking holds onReceive until deliver finishes. This step also runs when
                // context is null and no notification was shown.
                runBlocking {
                    reminderComponent.createReminderStore().deliver(reminderId)
                }
            }
        } catch (e : Exception){
            Logger.info("RemindersAlarmReceiver", e.toString())
        }
    }

    companion object
}
