// Stand-in for Urban Airship's notification listener interface (not served), under the name the
// app imports.
package listeners

import com.urbanairship.push.NotificationActionButtonInfo
import com.urbanairship.push.NotificationInfo

interface NotificationEventListener {
    fun onNotificationPosted(notificationInfo: NotificationInfo)
    fun onNotificationOpened(notificationInfo: NotificationInfo): Boolean
    fun onActionButtonOpened(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo): Boolean
    fun onActionButtonPressed(notificationInfo: NotificationInfo, notificationActionButtonInfo: NotificationActionButtonInfo)
    fun onNotificationDismissed(notificationInfo: NotificationInfo)
}
