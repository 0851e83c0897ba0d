// Stand-in for Urban Airship's rich push Message (not served), made from the push that carried it.
// s = message id, w = title, l = listing extras, u = sent date (ISO-8601), z = read, x = message
// URL, k = extras.
package com.urbanairship.messagecenter

import android.os.Bundle
import com.urbanairship.push.PushMessage
import java.time.Instant

class Message internal constructor(push: PushMessage) {
    private val id = push.x()!!
    private val title = push.e()
    private val sent = Instant.now().toString()
    private val listing = Bundle().apply {
        push.v().keySet().filter { it.startsWith("com.urbanairship.listing.") }.forEach { putString(it, push.v().getString(it)) }
    }
    private val extras = push.v().keySet().filter { !it.startsWith("com.urbanairship") && it != PushMessage.EXTRA_RICH_PUSH_ID }
        .associateWith { push.v().get(it)?.toString() ?: "" }
    var isRead = false

    fun s(): String = id
    fun w(): String? = title
    fun l(): Bundle = listing
    fun u(): String = sent
    fun z(): Boolean = isRead
    fun x(): String = "message:$id"
    fun k(): Map<String, String> = extras
}
