/*
 * Holds the app-wide router and forwards both Router calls to it. The router exists only after
 * initialize has combined the legacy, event and custom routers into one RouterDispatcher. Custom
 * matchers are inserted first, then the legacy matcher, then the event matcher, and the dispatcher
 * tries them in that order.
 */
package app.routing

import app.component.AppComponent
import routing.RoutingContext




/**
 * Routing calls throw until initialize has built the router.
 */
open class RouterComponent : Router, AppComponent {

    var router: Router? = null
        private set

    private val legacyFactory = EventAndLegacyRouterFactory()

    private val eventFactory = EventAndLegacyRouterFactory()

    private val customRouters = mutableMapOf<RouteMatcher, Router>()

    override fun initialize() {
        router = createRouter(
            legacyRouter = legacyFactory.createLegacyRouter(),
            eventRouter = eventFactory.createEventRouter(),
            customRouters = customRouters
        )
    }

    override fun routeUrl(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        // A null router means initialize has not run, so the elvis operator throws instead of the
        // call being dropped.
        router?.routeUrl(url, contextData, handler)
            ?: throw IllegalStateException("Calling route before RouterComponent has been initialized.")
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        router?.route(routingContext, handler)
            ?: throw IllegalStateException("Calling route before RouterComponent has been initialized.")
    }

    companion object {
        fun createRouter(
            legacyRouter: Router,
            eventRouter: Router,
            customRouters: Map<RouteMatcher, Router>
        ): Router {
            val defaultRouters = mapOf(
                LegacyMatcher() to legacyRouter,
                EventMatcher() to eventRouter
            )
            val routers = customRouters.toMutableMap()
            // Defaults are inserted after the custom entries, so a custom key equal to a default
            // matcher gets the default router.
            routers.putAll(defaultRouters)
            return RouterDispatcher(routers = routers.toMap())
        }
    }


}
