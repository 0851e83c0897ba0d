package app.filters

import analytics.Nav
import app.analytics.ScreenView

class FiltersRoute(nav: Nav, override val title: String) : ScreenView {

    override val screenId = "filters"

    override val params: Map<String, Any> = emptyMap()

    /**
     * The screen path comes from the navigation URL built with the flag false.
     */
    override val path: String = nav.urlString(false)

}
