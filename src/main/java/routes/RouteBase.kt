package routes

import app.routing.Pipeline
import app.routing.RouteScope
import router.Route
import router.RoutingContext
import router.RoutingState
import router.fromFailure

/**
 * Base for single-route scopes, with prefix matching by substring rather than by leading segment.
 */
open class RouteBase(prefix: String, pipelines: List<Pipeline> = listOf(), route: Route) :
    RouteScope(prefix, pipelines, listOf(route)) {

    override fun apply(routingContext: RoutingContext): RoutingContext {
        // Any path containing the prefix anywhere matches, so "/x/debug/y" also matches "/debug".
        return when {
            // Matching paths get a context carrying this scope and its routes
            routingContext.path.contains(scopePrefix) ->
                RoutingContext(
                    routingContext, RoutingState.Default, hashMapOf(
                        Companion.scopeKey to this,
                        Companion.routeKey to routes.toList()
                    )
                )
            else -> routingContext.fromFailure(Throwable("could not find match for path"))
        }
    }
}
