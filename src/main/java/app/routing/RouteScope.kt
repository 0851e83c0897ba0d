/*
 * Base for a route scope that runs its pipelines on the incoming context stream. With several
 * pipelines, each receives the same parent stream, and flatMap merges their outputs, so one input
 * may yield several contexts.
 */
package app.routing

import io.reactivex.Observable
import routing.Route
import routing.RoutingContext

abstract class RouteScope (
        open val scopePrefix: String,
        private val pipelines: List<Pipeline>,
        val routes: List<Route>
        ) : RouteInterceptor {

    companion object {
        val SCOPE_KEY = "scope"
        val ROUTE_KEY = "route"
    }

    override fun interceptStream(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        if(pipelines.isEmpty()) {
            return parent
        }

        val r = Observable.fromIterable(pipelines)
                .flatMap { it.apply(parent) }

        return r
    }
}
