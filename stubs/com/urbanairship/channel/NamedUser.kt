// Stand-in for Urban Airship's named user (not served): its tag groups.
package com.urbanairship.channel

class NamedUser internal constructor(private val channel: AirshipChannel) {
    val tagGroups: MutableMap<String, MutableSet<String>> = mutableMapOf()

    fun clearTagGroup(group: String) {
        tagGroups.remove(group)
    }
}
