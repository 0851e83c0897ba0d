// Stand-in for Urban Airship's MessageCenter (not served): the shared instance and its inbox.
package com.urbanairship.messagecenter

class MessageCenter private constructor() {
    private val inbox = Inbox()

    fun getInbox(): Inbox = inbox

    companion object {
        private var shared = MessageCenter()

        @JvmStatic
        fun shared(): MessageCenter = shared

        /** A new process's message center: empty (UAirship.land). */
        internal fun reset() {
            shared = MessageCenter()
        }
    }
}
