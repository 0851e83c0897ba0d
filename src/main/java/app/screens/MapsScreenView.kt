/*
 * Reports the maps screen to analytics under a fixed id with no extra properties, taking title and
 * path from the navigation object.
 */
package app.screens

import app.analytics.ScreenView
import analytics.Nav

class MapsScreenView
(private val nav: Nav) : ScreenView {

    override fun getScreenId(): String {
        return "maps"
    }

    override fun getProperties(): Map<String, Any?> {
        return mutableMapOf()
    }

    override fun getTitle(): String {
        return nav.title
    }

    override fun getPath(): String {
        return nav.buildUrl(false)
    }

}
