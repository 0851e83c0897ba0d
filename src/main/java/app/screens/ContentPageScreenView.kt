/*
 * Reports a content page screen as not embedded, adding the page's name and serial2 to the params
 * map inherited from EmbeddableScreenView.
 */
package app.screens

import app.content.HtmlPage
import analytics.Nav

class ContentPageScreenView
(nav: Nav, private val htmlPage: HtmlPage) : EmbeddableScreenView(nav, false) {

    override fun getScreenId(): String {
        return "content page"
    }

    // Writes into the inherited map, so repeated calls overwrite the same keys and return the same
    // map instance.
    override fun getProperties(): Map<String, Any?> {
        params["title"] = htmlPage.name()
        params["objectId"] = htmlPage.serial2
        return params
    }

}
