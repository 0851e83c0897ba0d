/*
 * Supplies analytics screen data for the filters screen: a fixed id, the given title and no
 * properties.
 */
package app.filters

import analytics.Nav
import app.analytics.ScreenView

class FiltersRoute(nav: Nav, private val title: String) : ScreenView {

    override fun getScreenId() = "filters"

    override fun getTitle() = title

    override fun getProperties(): Map<String, Any> = emptyMap()

    /**
     * Built once, at construction.
     */
    private val path: String = nav.buildUrl(false)

    override fun getPath() = path

}
