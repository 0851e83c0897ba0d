/*
 * Lets a router scope rewrite routing contexts one at a time or as a stream.
 */
package app.routing

import io.reactivex.Observable
import routing.RoutingContext

interface RouteInterceptor {
    fun intercept(routingContext: RoutingContext): RoutingContext
    fun interceptStream(routingContexts: Observable<RoutingContext>): Observable<RoutingContext>
}
