// Stand-in for Urban Airship's NotificationInfo (not served): the push message shown.
package com.urbanairship.push

/**
 * No notification tag.
 */
class NotificationInfo(private val message: PushMessage, val notificationId: Int) {
    fun getMessage(): PushMessage = message
}
