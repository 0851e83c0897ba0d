// Stand-in for Urban Airship's MessageCenter (not served): k = shared instance, g = its inbox.
package com.urbanairship.messagecenter

class MessageCenter private constructor() {
    private val inbox = Inbox()

    fun g(): Inbox = inbox

    companion object {
        private var shared = MessageCenter()

        @JvmStatic
        fun k(): MessageCenter = shared

        /** A new process's message center: empty (UAirship.land). */
        internal fun reset() {
            shared = MessageCenter()
        }
    }
}
