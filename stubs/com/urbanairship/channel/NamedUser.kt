// Stand-in for Urban Airship's named user (not served): its tag groups. H = clear a tag group.
package com.urbanairship.channel

class NamedUser internal constructor(private val channel: AirshipChannel) {
    val tagGroups: MutableMap<String, MutableSet<String>> = mutableMapOf()

    fun H(group: String) {
        tagGroups.remove(group)
    }
}
