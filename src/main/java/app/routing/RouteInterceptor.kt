package app.routing

import app.reactive.r_2
import router.data.RoutingContext

/**
 * Lets a scope transform routing contexts one at a time or as a stream.
 */
interface RouteInterceptor {
    fun intercept(routingContext: RoutingContext): RoutingContext
    fun interceptStream(routingContexts: r_2<RoutingContext>): r_2<RoutingContext>
}
