/*
 * Routes a URL or RoutingContext by asking each RouteInterceptor in order to intercept it. Failed
 * interceptions are skipped, and the first other result decides the outcome. A Running context has
 * that scope's pipelines applied. Each resulting context is dispatched on the main thread, where
 * the Route stored under "route" is invoked and its result handed to the handler marked completed.
 * Bad URLs, already finished or failed contexts, unexpected states and the case where no scope
 * matches reach the handler directly as failed contexts.
 */
package app.routing

import app.errors.InvalidRoutingContextStateException
import app.errors.RouteMatchNotFoundException
import app.util.AppUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import routing.Route
import routing.RoutingContext
import routing.RouteState
import java.net.URI
import java.net.URISyntaxException
import routing.exitStage
import routing.markCompleted
import routing.withFailure

/**
 * Scope order matters: an earlier interceptor wins when several could accept the same context.
 */
open class Router2(private val scopes: List<RouteInterceptor>) : Router {

    companion object {
        private val ERROR_URI = URI("app://error")
    }

    /**
     * A URL that cannot be parsed, such as one containing a space, goes to the handler as a failed
     * context on ERROR_URI and is never routed.
     */
    override fun routeUrl(url: String, contextData: Map<String, Any>, handler: (RoutingContext) -> Unit) {
        var uri: URI? = null
        try {
            uri = URI(url)
        } catch(e: URISyntaxException) {
            handler(RoutingContext(ERROR_URI, state=RouteState.Failed(IllegalArgumentException("Invalid url"))))
            return
        }

        // Reaching this point means the URI constructor returned, so uri is non-null.
        val context = RoutingContext(uri!!, data = contextData)

        this.route(context, handler)
    }

    override fun route(routingContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        // A context may be routed only once; both finished states are refused before any scope
        // sees it.
        if(routingContext.state == RouteState.Completed) {
            handler(routingContext.withFailure(InvalidRoutingContextStateException("Attempted to route with already-finished context")))
            return
        }

        if(routingContext.state is RouteState.Failed) {
            handler(routingContext.withFailure(InvalidRoutingContextStateException("Attempted to route with already-failed context")))
            return
        }

        for(scope in scopes) {
            val ctx = scope.intercept(routingContext)
            val ctxState = ctx.state

            // Failed results fall through to the next scope. Running starts this scope's
            // pipelines, and any other state ends routing with a failure.
            if(ctxState !is RouteState.Failed) {
                when(ctxState) {
                    is RouteState.Running -> {
                        val scopeStreams = applyScope(scope, ctx)
                        // Every context the pipelines emit is dispatched on the main thread, so a
                        // scope with several pipelines can call the handler more than once.
                        scopeStreams.observeOn(AndroidSchedulers.mainThread())
                                .subscribe { pipedContext ->
                                    dispatchRoute(pipedContext, handler)
                                }
                        return

                    }

                    else -> {
                        handler(ctx.withFailure(InvalidRoutingContextStateException("expected RoutingContext in Matched or Failed state")))
                        return
                    }
                }
            }
        }

        // Reached only when every scope returned a Failed context.
        handler(routingContext.withFailure(RouteMatchNotFoundException("could not find matching route")))
        return
    }

    private fun dispatchRoute(pipedContext: RoutingContext, handler: (RoutingContext) -> Unit) {
        val ctxState = pipedContext.state

        // Failed and Cancelled contexts pass through unchanged; every other state must carry a Route
        // under "route" or an AssertionError is thrown.
        when(ctxState) {
            is RouteState.Failed,
            RouteState.Cancelled -> {
                handler(pipedContext)
                return
            }
            else -> {
                if(!pipedContext.data.containsKey("route") || pipedContext.data["route"] == null || pipedContext.data["route"] !is Route) {
                    throw AssertionError("expected route in RouterContext object")
                } else {
                    val route = (pipedContext.data["route"] as Route)
                    // The route action runs on the main thread with the context taken out of its
                    // stage by exitStage. Its returned context is marked completed before the
                    // handler sees it.
                    AppUtils.runOnMainThread {
                        val handledRc = route.action.invoke(pipedContext.exitStage())
                        handler(handledRc.markCompleted())
                    }
                }
                return
            }
        }
    }

    private fun applyScope(scope: RouteInterceptor, routingContext: RoutingContext): Observable<RoutingContext> {
        // Wraps the single context in a one-item stream so the scope's pipelines can be composed
        // onto it.
        val parent: Observable<RoutingContext> = Observable.just(routingContext)
        return scope.interceptStream(parent)
    }

}
