package routes

import app.routing.EventPipeline
import com.pritelor.core.model.DebugSettings
import app.reactive.r_2
import router.Route
import router.RouteAction
import router.finished
import ui.feedback.FeedbackFactory

/**
 * Turns on showing coming-soon events, shows a confirmation message and finishes the routing
 * context.
 */
class ComingSoonRoute : RouteBase(
    prefix = "/testing_show_all_pids",
    pipelines = listOf(
        EventPipeline(
            "Show coming soon event pipeline", listOf(
                RouteAction("Set show coming soon to true") { routingContext ->
                    DebugSettings.getInstance().setShowComingSoonEvents(true)
                    FeedbackFactory.fromDefaultController().withMessage("Now showing coming soon").show()
                    /**
                     * finished() ends routing here, so later stages do not run.
                     */
                    r_2.d0(routingContext.finished())
                }
            )
        )
    ),
    route = Route("*", "Route to disable the coming soon restriction") { it }
)
