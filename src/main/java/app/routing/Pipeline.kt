/*
 * Contract for turning a stream of routing contexts into another.
 */
package app.routing

import io.reactivex.Observable
import routing.RoutingContext

interface Pipeline {
    fun apply(contexts: Observable<RoutingContext>): Observable<RoutingContext>
}
