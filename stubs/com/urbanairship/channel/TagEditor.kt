// Stand-in for Urban Airship's TagEditor (not served): collects tag changes and applies them to the
// channel. a = add tag, b = add tags, e = remove tag, f = remove tags, c = apply.
package com.urbanairship.channel

class TagEditor internal constructor(private val channel: AirshipChannel) {
    private val changes = mutableListOf<(MutableSet<String>) -> Unit>()

    fun a(tag: String) = apply { changes.add { it.add(tag) } }
    fun b(tags: Set<String?>) = apply { changes.add { it.addAll(tags.filterNotNull()) } }
    fun e(tag: String) = apply { changes.add { it.remove(tag) } }
    fun f(tags: Set<String?>) = apply { changes.add { it.removeAll(tags.filterNotNull().toSet()) } }

    fun c() {
        synchronized(channel.tags) { changes.forEach { it(channel.tags) } }
        changes.clear()
    }
}
