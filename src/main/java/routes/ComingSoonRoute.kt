/*
 * Defines the "/testing_show_all_pids" route scope, whose single pipeline stage turns on the debug
 * flag for showing coming-soon events, shows a confirmation message and emits the routing context
 * marked completed. The route itself returns the context unchanged.
 */
package routes

import app.routing.EventPipeline
import com.pritelor.core.model.DebugSettings
import io.reactivex.Observable
import routing.Route
import routing.PipelineStage
import ui.feedback.FeedbackFactory
import routing.markCompleted

class ComingSoonRoute : RouteBase(
    prefix = "/testing_show_all_pids",
    pipelines = listOf(
        EventPipeline(
            "Show coming soon event pipeline", listOf(
                PipelineStage("Set show coming soon to true") { routingContext ->
                    DebugSettings.isShowComingSoonEvents = true
                    FeedbackFactory.fromDefaultController().setText("Now showing coming soon").show()
                    Observable.just(routingContext.markCompleted())
                }
            )
        )
    ),
    route = Route("*", "Route to disable the coming soon restriction") { it }
)
