/*
 * Routes paths containing "/debug" to a pipeline that launches the debug activity in a fresh task
 * and emits the completed routing context. Interception lets RouteBase do the prefix match, then
 * passes the scoped context on unchanged when the app is not yet initialized or matching failed,
 * and otherwise wraps it in a new Running context.
 */
package routes

import android.content.Intent
import app.routing.EventPipeline
import com.selbero.azimov.Controller
import com.selbero.azimov.Loader
import com.selbero.azimov.debug.Debug_Activity
import io.reactivex.Observable
import routing.Route
import routing.PipelineStage
import routing.RouteState
import routing.RoutingContext
import routing.markCompleted

class DebugRoute : RouteBase(
    prefix = "/debug",
    pipelines = listOf(
        EventPipeline(
            "Debug screen pipeline",
            listOf(
                PipelineStage("Open the full debug screen") {
                    /**
                     * The two flags together start the debug activity in a new task, with any
                     * existing task for it cleared first.
                     */
                    Intent(Controller.getContext(), Debug_Activity::class.java)
                        .also { intent -> intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK.or(Intent.FLAG_ACTIVITY_CLEAR_TASK)) }
                        .also { Controller.getContext().startActivity(it) }

                    Observable.just(it.markCompleted())
                }
            )
        )
    ),
    route = Route("*", "Routes to the debug screen") { it }

) {
    override fun intercept(routingContext: RoutingContext): RoutingContext {
        val scopedContext = super.intercept(routingContext)

        // The scoped context is only advanced once the loader flag is set
        val result = if (!Loader.isAppInitialized || scopedContext.state is RouteState.Failed) {
            scopedContext
        } else {
            RoutingContext(scopedContext, RouteState.Running)
        }

        return result
    }
}
