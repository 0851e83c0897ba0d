/*
 * Maps navigation menu models to drawer models. Items get a Nav built from their URI and tagged
 * with the menu id, title and parsed options, while sections keep only id, title and pinned flag.
 * Both methods are open so subclasses can replace them.
 */
package app.drawer

import analytics.Nav
import app.extensions.parseJsonOrEmpty
import app.navigation2.NavMenuItem
import app.navigation2.NavMenuSection
import app.uri.UriQueryReader

/**
 * Converts navigation menu items and sections into drawer menu models.
 */
open class DrawerMenuMapper {
    open fun toDrawerMenuItem(item: NavMenuItem): DrawerMenuElement {
        val options = item.options.parseJsonOrEmpty()
        val nav = Nav(item.uri)
        val queryParams = UriQueryReader.getQueryParameters(item.uri)
        nav.setMenuId(item.id)
        nav.setMenuText(item.title)
        // The same parsed options object becomes Nav parameters and is also stored on the item.
        nav.putParams(options)
        return DrawerMenuItem(
            item.id,
            item.icon,
            item.title,
            nav,
            options,
            item.index,
            queryParams
        )
    }

    open fun toDrawerMenuSection(section: NavMenuSection): DrawerMenuEntry {
        return DrawerMenuSection(section.id, section.title, section.pinned)
    }
}
