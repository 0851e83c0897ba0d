/*
 * Defines what every inbox entry exposes; because of the defaulted members, an implementation only
 * has to supply id, title, description, send time and read state.
 */
package inbox

import java.util.Date

/**
 * One message of the inbox. Unless an item says otherwise it is sorted by the time it was sent,
 * never dismissed and never expires.
 */
interface InboxItem {
    val id: String
    val title: String
    val description: String?
    val timeSent: Date
    val isRead: Boolean
    val date: Date
        get() = timeSent
    val dismissed: Boolean
        get() = false
    val expiresAt: Date?
        get() = null
}
