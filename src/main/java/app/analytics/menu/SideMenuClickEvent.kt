/*
 * Builds a tracking event for a side menu click, capturing the item's path, title, query, options
 * and id once at construction and returning them through the name and properties getters.
 */
package app.analytics.menu

import app.analytics.TrackingEvent
import app.drawer.DrawerMenuItem

class SideMenuClickEvent(
        drawerMenuItem: DrawerMenuItem,
) : TrackingEvent {

    private val eventName: String = "side_menu_navigation_click.v1"

    private val eventProperties: Map<String, Any?> = mapOf(
            "link" to drawerMenuItem.nav.path,
            "title" to drawerMenuItem.title,
            "params" to drawerMenuItem.query?.let { params -> if (params.isNotEmpty()) params else null },
            "options" to drawerMenuItem.options
                    .run {
                        // Empty options become null rather than an empty map, as an empty query
                        // does above; otherwise each key maps to its value, so options holding a=1
                        // become the map {a=1}.
                        if (length() != 0) {
                            keys().asSequence().associate { it to get(it) }
                        } else {
                            null
                        }
                    },
            "menuItemId" to drawerMenuItem.id,
    )

    override val name: String
        get() = eventName

    override val properties: Map<String, Any?>
        get() = eventProperties
}
