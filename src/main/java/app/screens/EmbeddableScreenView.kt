/*
 * Base for screens whose properties begin with an embedded flag; subclasses add their own entries
 * to params and return that map.
 */
package app.screens

import app.analytics.ScreenView
import analytics.Nav

abstract class EmbeddableScreenView(nav2: Nav, embedded: Boolean) : ScreenView {

    private val nav = nav2
    /**
     * Seeded with the embedded flag in init, before any subclass can add entries.
     */
    protected val params = mutableMapOf<String, Any?>()

    init{
        params["embedded"] = embedded
    }

    override fun getPath(): String {
        return nav.buildUrl(false)
    }

    override fun getTitle(): String {
        return nav.title
    }

}
