/*
 * Reports an external web page screen as not embedded, adding the navigation target URL to the
 * inherited params.
 */
package app.screens

import analytics.Nav

class ExternalWebPageScreenView(private val nav3 : Nav) : EmbeddableScreenView(nav3, false){
    override fun getScreenId(): String {
        return "external web page"
    }

    override fun getProperties(): Map<String, Any?> {
        params["url"] = nav3.targetUrl
        return params
    }
}
