/*
 * Resolves the app's first screen: the "/first-screen" scope runs the pipeline from
 * EventRouting.getFirstScreen(), and its route turns the "firstScreenUri" string in the context
 * data into a fragment. The route completes with that fragment under "fragment", or fails with
 * RouteMatchNotFoundException when the URI is absent or no fragment can be built from it.
 */
package routes

import android.net.Uri
import analytics.Nav
import app.errors.RouteMatchNotFoundException
import app.routing.EventPipeline
import app.routing.EventRouting
import routing.Route
import routing.RoutingContext
import routing.markCompleted
import routing.withFailure

class FirstScreenRoute : RouteBase("/first-screen", listOf(firstScreenPipeline), firstScreenRoute) {

    companion object {

        private val firstScreenPipeline = EventPipeline("Get First Screen Pipeline", listOf(EventRouting.getFirstScreen()))

        private val firstScreenRoute = Route("*", "First Screen Route", ::firstScreenAction)

        private fun firstScreenAction(routingContext: RoutingContext): RoutingContext {
            val hasFirstScreenUri = routingContext.data.containsKey("firstScreenUri")

            val result = if (hasFirstScreenUri) {
                // The value is cast with as String, so a non-string value under this key throws
                // instead of failing the context.
                val firstScreenUri = Uri.parse(routingContext.data["firstScreenUri"] as String)

                val nav = Nav(firstScreenUri)

                if (nav.createFragment() != null) {
                    routingContext.withData(mapOf(Pair("fragment", nav.createFragment())))
                        .markCompleted()
                } else {
                    routingContext.withFailure(RouteMatchNotFoundException("Could not find first screen."))
                }
            } else {
                routingContext.withFailure(RouteMatchNotFoundException("Could not find first screen."))
            }

            return result
        }
    }
}
