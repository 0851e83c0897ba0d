/*
 * Drawer item holding a prepared Nav, the parsed options and the URI query parameters, which may
 * be null.
 */
package app.drawer

import analytics.Nav
import org.json.JSONObject

data class DrawerMenuItem(
    val id: Int,
    val icon: String,
    val title: String,
    val nav: Nav,
    val options: JSONObject,
    val index: Int,
    val query: Map<String, String>?
) : DrawerMenuElement
