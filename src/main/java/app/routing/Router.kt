/*
 * Routes a URL with data, or a ready context, passing results to handler.
 */
package app.routing

import routing.RoutingContext

interface Router {
    fun routeUrl(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit)

    fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit)
}
