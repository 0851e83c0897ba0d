// Stand-in for Urban Airship's ActionRegistry (not served): the named actions a push can run,
// with the library's entries "open_mc_action" (^mc) and "deep_link_action" (^d).
package com.urbanairship.actions

import com.urbanairship.messagecenter.actions.MessageCenterAction

class ActionRegistry {
    private val entries = listOf(
        Entry(setOf("open_mc_action", "^mc"), MessageCenterAction()),
        Entry(setOf("deep_link_action", "^d"), DeepLinkAction())
    )

    /**
     * Airship's other default actions, such as add_tags_action, are absent here, so their names
     * give null.
     */
    fun getEntry(name: String): Entry? = entries.firstOrNull { name in it.names }

    class Entry(val names: Set<String>, var action: Action) {
        fun setDefaultAction(action: Action) {
            this.action = action
        }
    }
}
