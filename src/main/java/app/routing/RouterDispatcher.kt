/*
 * Picks the first router whose matcher accepts the context's URL and hands it the context with the
 * match's route data added. An unparsable URL, or one that no matcher accepts, still reaches the
 * handler as a failed context instead of throwing.
 */
package app.routing

import app.errors.RouteMatchNotFoundException
import routing.RoutingContext
import routing.RouteState

import java.net.URI
import java.net.URISyntaxException
import routing.withFailure

open class RouterDispatcher(private val routers: Map<RouteMatcher, Router>) : Router {
    companion object {
        private val errorUri = URI("app://error")
    }

    override fun routeUrl(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        val uri = try {
            val uri = URI(url)
            uri
        } catch (e: URISyntaxException) {
            handler(RoutingContext(errorUri, state = RouteState.Failed(Throwable("Invalid path"))))
            return
        }
        route(RoutingContext(uri, data = contextData), handler)
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // Iteration follows the map's order; the first match wins and later matchers are not
        // consulted.
        for ((matcher, router) in routers) {
            val result = matcher.match(routingContext.url)
            if (result.isMatch) {
                router.route(routingContext.withData(result.route), handler)
                return
            }
        }

        handler(routingContext.withFailure(RouteMatchNotFoundException("No router found to process given route.")))
    }
}
