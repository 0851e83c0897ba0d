/*
 * Base route scope that accepts a routing context only when its path contains the scope prefix,
 * passing on a Running context whose data holds this scope and its first route under SCOPE_KEY and
 * ROUTE_KEY; any other path yields a failed context.
 */
package routes

import app.routing.Pipeline
import app.routing.RouteScope
import routing.Route
import routing.RoutingContext
import routing.RouteState
import routing.withFailure

open class RouteBase(prefix: String, pipelines: List<Pipeline> = listOf(), route: Route) :
    RouteScope(prefix, pipelines, listOf(route)) {

    /**
     * Matching uses contains rather than a prefix test, so "/a/debug/b" also matches a "/debug"
     * scope.
     */
    override fun intercept(routingContext: RoutingContext): RoutingContext {
        return when {
            // Matching paths get a context carrying this scope and its routes
            routingContext.path.contains(scopePrefix) ->
                RoutingContext(
                    routingContext, RouteState.Running, hashMapOf(
                        SCOPE_KEY to this,
                        ROUTE_KEY to routes.first()
                    )
                )
            else -> routingContext.withFailure(Throwable("could not find match for path"))
        }
    }
}
