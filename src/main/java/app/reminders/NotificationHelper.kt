/*
 * Builds and posts reminder notifications. It creates the notification channel, wraps reminder
 * details in a broadcast PendingIntent for alarms, and shows a notification whose tap opens a deep
 * link. buildReminderIntent stores its values as extras under the keys requestCode, title,
 * subtitle and deeplink, so whatever handles the broadcast must read those same keys.
 */
package app.reminders

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.resources.ResourceIdsTwo
import com.selbero.azimov.Controller

object NotificationHelper {
    /**
     * Importance defaults to IMPORTANCE_HIGH, which lets notifications on this channel appear as
     * heads-up pop-ups.
     */
    fun createNotificationChannel2(
        context: Context,
        channelId: String,
        channelName: String,
        description: String?,
        importance: Int = NotificationManager.IMPORTANCE_HIGH
    ) {
        val notificationChannel =
            NotificationChannel(channelId, channelName, importance).apply {
                setDescription(description)
                shouldShowLights()
                shouldVibrate()
            }

        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
            .createNotificationChannel(notificationChannel)
    }

    /**
     * Title defaults to empty and subtitle and deep link to null, so a caller that only needs a
     * matching intent for cancelling passes just the request code and receiver.
     */
    fun buildReminderIntent(
        requestCode: Int,
        title: String = "",
        subtitle: String? = null,
        deepLink: String? = null,
        receiver: Class<*>?
    ): PendingIntent? =
        Intent(Controller.getAppContext(), receiver).let { receiverIntent ->
            receiverIntent.putExtra("requestCode", requestCode)
            receiverIntent.putExtra("title", title)
            receiverIntent.putExtra("subtitle", subtitle)
            receiverIntent.putExtra("deeplink", deepLink)
            receiverIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
            // request code and receiver, so rescheduling a session refreshes its text;
            // FLAG_IMMUTABLE stops later senders from filling in the intent.
            PendingIntent.getBroadcast(
                Controller.getAppContext(),
                requestCode,
                receiverIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or
                    PendingIntent.FLAG_IMMUTABLE
            )
        }

    fun showReminderNotification(context: Context, id: Int, title: String, subtitle: String, deepLink: Uri) {
        val deepLinkIntent = Intent(Intent.ACTION_VIEW, deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val deepLinkPendingIntent = PendingIntent.getActivity(context, id, deepLinkIntent, PendingIntent.FLAG_IMMUTABLE)

        // On Android 8 and above this channel id must match a channel that already exists, for
        // example one made by createNotificationChannel2, or the notification is not shown.
        val notification = NotificationCompat
            .Builder(context, "com.pritelor.reminders")
            .setSmallIcon(ResourceIdsTwo.reminderNotificationIcon)
            .setContentTitle(title)
            .setAutoCancel(true)
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(subtitle)
            )
            .setContentIntent(deepLinkPendingIntent)
            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .build()
        // The same id serves as the tap PendingIntent's request code and as the notification id,
        // so posting again with that id replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(id, notification)
    }
}
