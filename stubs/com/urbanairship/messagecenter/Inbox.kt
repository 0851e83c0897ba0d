// Stand-in for Urban Airship's message center Inbox (not served): the rich push messages that
// arrived, newest first. m = messages, o = unread count, c = add listener.
package com.urbanairship.messagecenter

import com.urbanairship.push.PushMessage

class Inbox internal constructor() {
    private val messages = mutableListOf<Message>()
    private val listeners = mutableListOf<InboxListener>()

    fun m(): List<Message> = synchronized(messages) { messages.toList() }

    fun o(): Int = m().count { !it.z() }

    fun c(listener: InboxListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    internal fun add(push: PushMessage) {
        synchronized(messages) {
            messages.removeAll { it.s() == push.x() }
            messages.add(0, Message(push))
        }
        synchronized(listeners) { listeners.toList() }.forEach { it.onInboxUpdated() }
    }
}
