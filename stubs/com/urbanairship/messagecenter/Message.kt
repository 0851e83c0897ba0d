// Stand-in for Urban Airship's rich push Message (not served), made from the push that carried it.
// getExtras holds the listing extras, getExtrasMap the other extras; the sent date is ISO-8601.
package com.urbanairship.messagecenter

import android.os.Bundle
import com.urbanairship.push.PushMessage
import java.time.Instant

class Message internal constructor(push: PushMessage) {
    private val id = push.getRichPushMessageId()!!
    private val title = push.getAlert()
    private val sent = Instant.now().toString()
    private val listing = Bundle().apply {
        push.getPushBundle().keySet().filter { it.startsWith("com.urbanairship.listing.") }.forEach { putString(it, push.getPushBundle().getString(it)) }
    }
    private val extras = push.getPushBundle().keySet().filter { !it.startsWith("com.urbanairship") && it != PushMessage.EXTRA_RICH_PUSH_ID }
        .associateWith { push.getPushBundle().get(it)?.toString() ?: "" }
    var isRead = false

    fun getMessageId(): String = id
    fun getTitle(): String? = title
    fun getExtras(): Bundle = listing
    fun getSentDateIso8601(): String = sent
    /**
     * Airship's own message URL is the https address of the message body; this one only carries
     * the id.
     */
    fun getMessageUrl(): String = "message:$id"
    fun getExtrasMap(): Map<String, String> = extras
}
