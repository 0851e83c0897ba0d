// Stand-in for Urban Airship's TagEditor (not served): collects tag changes and applies them to the
// channel on apply.
package com.urbanairship.channel

class TagEditor internal constructor(private val channel: AirshipChannel) {
    private val changes = mutableListOf<(MutableSet<String>) -> Unit>()

    /**
     * Tags are kept as given, whereas Airship's editor trims them and drops blank ones.
     */
    fun addTag(tag: String) = apply { changes.add { it.add(tag) } }
    fun addTags(tags: Set<String?>) = apply { changes.add { it.addAll(tags.filterNotNull()) } }
    fun removeTag(tag: String) = apply { changes.add { it.remove(tag) } }
    fun removeTags(tags: Set<String?>) = apply { changes.add { it.removeAll(tags.filterNotNull().toSet()) } }

    fun apply() {
        synchronized(channel.tags) { changes.forEach { it(channel.tags) } }
        changes.clear()
    }
}
