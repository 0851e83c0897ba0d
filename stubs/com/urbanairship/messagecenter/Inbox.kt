// Stand-in for Urban Airship's message center Inbox (not served): the rich push messages that
// arrived, newest first.
package com.urbanairship.messagecenter

import com.urbanairship.push.PushMessage

class Inbox internal constructor() {
    private val messages = mutableListOf<Message>()
    private val listeners = mutableListOf<InboxListener>()

    fun getMessages(): List<Message> = synchronized(messages) { messages.toList() }

    fun getUnreadCount(): Int = getMessages().count { !it.isRead }

    fun addListener(listener: InboxListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    internal fun add(push: PushMessage) {
        synchronized(messages) {
            messages.removeAll { it.getMessageId() == push.getRichPushMessageId() }
            messages.add(0, Message(push))
        }
        // Listeners run on the caller's thread here, whereas Airship's inbox posts them to the
        // main thread.
        synchronized(listeners) { listeners.toList() }.forEach { it.onInboxUpdated() }
    }
}
