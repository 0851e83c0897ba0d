// Stand-in for Urban Airship's PushManager (not served). deliverPush hands a push that a test or
// the start sends to the listeners and, when it carries a rich push id, to the message center
// inbox; openNotification opens it as a tap would, running its actions unless the listener
// handles the open.
package com.urbanairship.push

import android.os.Bundle
import com.urbanairship.UAirship
import com.urbanairship.actions.ActionArguments
import com.urbanairship.messagecenter.MessageCenter
import listeners.NotificationEventListener
import listeners.PushReceivedListener

class PushManager {
    private val pushListeners = mutableListOf<PushReceivedListener>()
    private var notificationListener: NotificationEventListener? = null
    private var notificationId = 0
    var userNotificationsEnabled = false
        private set

    fun addPushListener(listener: PushReceivedListener) {
        pushListeners.add(listener)
    }

    fun setNotificationListener(listener: NotificationEventListener?) {
        notificationListener = listener
    }

    fun setUserNotificationsEnabled(enabled: Boolean) {
        userNotificationsEnabled = enabled
    }

    fun deliverPush(message: PushMessage, isBackground: Boolean = false): NotificationInfo {
        // The push itself joins the inbox, where Urban Airship's inbox loads its messages from its
        // server.
        message.getRichPushMessageId()?.let { MessageCenter.shared().getInbox().add(message) }
        pushListeners.toList().forEach { it.onPushReceived(message, isBackground) }
        val info = NotificationInfo(message, ++notificationId)
        if (userNotificationsEnabled) notificationListener?.onNotificationPosted(info)
        return info
    }

    fun openNotification(info: NotificationInfo) {
        if (notificationListener?.onNotificationOpened(info) == true) return
        val metadata = Bundle().apply { putParcelable(PushMessage.EXTRA_PUSH_MESSAGE, info.getMessage()) }
        // Calls perform directly, skipping the acceptsArguments check that Urban Airship's
        // Action.run makes first.
        info.getMessage().getActions().forEach { (name, value) ->
            UAirship.shared().getActionRegistry().getEntry(name)?.action?.perform(ActionArguments(value, metadata))
        }
    }
}
