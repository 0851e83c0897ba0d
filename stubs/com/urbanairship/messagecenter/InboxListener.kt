// Stand-in for Urban Airship's inbox listener (not served): told when the inbox changes.
package com.urbanairship.messagecenter

fun interface InboxListener {
    fun onInboxUpdated()
}
