/*
 * Registers notification channels with the system NotificationManager and holds the default
 * channel id.
 */
package app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    public static String defaultChannelId = "com.pritelor.notifications.default";

    public static void createChannel(Context context, String channelId, String channelName, String channelDescription, int importance) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // NotificationChannel exists only from API level 26, and re-creating an existing id
            // updates its name and description but keeps its importance.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
