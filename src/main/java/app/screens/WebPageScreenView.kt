/*
 * Reports a web page screen as embedded, adding the navigation target URL to the inherited params.
 */
package app.screens

import analytics.Nav

class WebPageScreenView(private val nav3 : Nav) : EmbeddableScreenView(nav3, true){
    override fun getScreenId(): String {
        return "web page"
    }

    override fun getProperties(): Map<String, Any?> {
        params["url"] = nav3.targetUrl
        return params
    }
}
