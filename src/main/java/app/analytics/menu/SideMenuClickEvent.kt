package app.analytics.menu

import app.analytics.TrackingEvent
import f9.DrawerMenuItem

class SideMenuClickEvent(
        drawerMenuItem: DrawerMenuItem,
) : TrackingEvent {

    private val eventName: String = "side_menu_navigation_click.v1"

    /**
     * Built once at construction, so later changes to the menu item are not reflected in the
     * event.
     */
    private val eventProperties: Map<String, Any?> = mapOf(
            "link" to drawerMenuItem.nav.path,
            "title" to drawerMenuItem.title,
            "params" to drawerMenuItem.params?.let { params -> if (params.isNotEmpty()) params else null },
            "options" to drawerMenuItem.options
                    .run {
                        // Empty options become null; otherwise each key maps to its current value.
                        if (length() != 0) {
                            keys().asSequence().associate { it to get(it) }
                        } else {
                            null
                        }
                    },
            "menuItemId" to drawerMenuItem.menuItemId,
    )

    override fun getName(): String {
        return eventName
    }

    override fun getProperties(): Map<String, Any?> {
        return eventProperties
    }
}
