// Stand-in for Urban Airship's AirshipChannel (not served): the channel id and its tags.
package com.urbanairship.channel

import java.util.UUID

class AirshipChannel {
    /**
     * Set at once, whereas Airship's channel id is null until registration ends.
     */
    private val id = UUID.randomUUID().toString()
    val tags: MutableSet<String> = linkedSetOf()

    fun getId(): String = id

    fun editTags(): TagEditor = TagEditor(this)
}
