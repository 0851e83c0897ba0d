/*
 * Builds two catch-all routers. The event router sends deeplinks through a seven-stage event
 * selection pipeline. The legacy router first offers them to the debug, event guide, coming soon
 * and first-screen routes. In both routers the caller's interceptors come before the router's own
 * scopes, and a wildcard route comes last. That route's action turns the raw path into a fragment.
 * The instance methods pass this instance's scope list and resolveFragment, through routeAction,
 * as that action.
 */
package app.routing

import android.net.Uri
import analytics.Nav
import app.errors.RouteMatchNotFoundException
import routing.Route
import routing.RoutingContext
import routes.ComingSoonRoute
import routes.DebugRoute
import routes.EventGuideRoute
import routes.FirstScreenRoute
import routes.RouteBase
import routing.withFailure

open class EventAndLegacyRouterFactory {

    companion object {
        fun buildEventRouter(
            overrideScopes: List<RouteInterceptor>,
            eventAction: (RoutingContext) -> RoutingContext
        ): Router {
            val eventAllRoute = Route(
                path = "*",
                description = "Routes all event deeplinks to the existing deeplink processor",
                action = eventAction
            )

            // EventPipeline applies these stages in list order, so reordering them changes which
            // check sees the context first.
            val pipelineStages = listOf(EventRouting.checkEventExists(), EventRouting.checkComingSoon(), EventRouting.getCurrentEvent(), EventRouting.deselectEvent(), EventRouting.checkLoginRequired(), EventRouting.selectEvent(), EventRouting.getFirstScreen())
            val pipelines = listOf(EventPipeline(
                pipelineName = "Event Selection Pipeline",
                pipelineStages = pipelineStages
            ))

            // Override scopes are placed ahead of the empty-prefix catch-all scope in the list.
            val scopes = overrideScopes + listOf(RouteBase(
                prefix = "",
                pipelines = pipelines,
                route = eventAllRoute
            ))

            return Router2(scopes.toList())
        }

        fun buildLegacyRouter(
            overrideScopes: List<RouteInterceptor>,
            legacyAction: (RoutingContext) -> RoutingContext
        ): Router {

            val legacyAllRoute = Route(
                path = "*",
                description = "Routes all legacy deeplinks to the existing deeplink processor",
                action = legacyAction
            )

            val scopes = overrideScopes + listOf(
                DebugRoute(),
                EventGuideRoute(),
                ComingSoonRoute(),
                FirstScreenRoute(),
                RouteBase(
                    prefix = "",
                    route = legacyAllRoute
                )
            )

            return Router2(scopes.toList())
        }
    }

    private var scopes = mutableListOf<RouteInterceptor>()

    fun createEventRouter(): Router {
        return buildEventRouter(scopes, ::routeAction)
    }

    fun createLegacyRouter(): Router {
        return buildLegacyRouter(scopes, ::routeAction)
    }

    private fun routeAction(routingContext: RoutingContext): RoutingContext {
        return resolveFragment(routingContext)
    }

    private fun resolveFragment(routingContext: RoutingContext): RoutingContext {
        // Precondition: data must hold a String under rawPath; otherwise the cast throws instead
        // of yielding a failed context.
        val uri = Uri.parse(routingContext.data["rawPath"] as String)
        val nav = Nav(uri)
        val fragment = nav.createFragment()
        return if (fragment != null) {
            routingContext.withData(mapOf("fragment" to fragment))
        } else if (routingContext.data.containsKey("firstScreenUri")) {
            val firstUri = Uri.parse(routingContext.data["firstScreenUri"] as String)
            val firstNav = Nav(firstUri)
            if (firstNav.createFragment() != null) {
                routingContext.withData(mapOf("fragment" to firstNav.createFragment()))
            } else{
                routingContext.withFailure(RouteMatchNotFoundException("Unrecognized deeplink.")
                )
            }
        } else {
            routingContext.withFailure(RouteMatchNotFoundException("Unrecognized deeplink.")
            )
        }
    }


}
