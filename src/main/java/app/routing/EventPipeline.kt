package app.routing

import app.errors.InvalidRoutingContextStateException
import app.reactive.r_2
import router.data.PipelineStage
import router.data.RoutingContext
import router.data.RoutingState
import router.data.withError
import router.data.withStage

/**
 * A pipeline of methods that are applied in order to any RoutingContext that enters this pipeline
 *
 * @property pipelineStages The list of pipeline stages to apply.
 */
open class EventPipeline(private val pipelineName: String, open val pipelineStages: List<PipelineStage>) : Pipeline {

    companion object {
        /**
         * Ready and Active are the only states in which stages run.
         */
        private val terminalStates = setOf(RoutingState.Ready, RoutingState.Active)
    }

    private fun applyStage(stage: PipelineStage, routingContext: RoutingContext): RoutingContext {
        // Only contexts still in a terminal state get the stage name recorded; errored contexts
        // pass through unchanged.
        return if (routingContext.state in terminalStates) {
            routingContext.withStage(stage.name)
        } else {
            routingContext
        }
    }

    private fun processStages(routingContexts: r_2<RoutingContext>): r_2<RoutingContext> {
        var upstream = routingContexts

        for (stage in pipelineStages) {
            // The stream is shared with two subscribers, ready and pending, so the stage step runs
            // once per item.
            val sharedStream = upstream.f0 { applyStage(stage, it) }.r0().X0(2)
            // Only terminal contexts reach the stage action; the rest bypass it and are merged
            // back.
            val ready = sharedStream.O { it.isTerminal }.w {
                stage.action(it)
            }
            val pending = sharedStream.O { it.isNotTerminal }
            upstream = r_2.h0(ready, pending)
        }

        return upstream
    }

    override fun apply(parent: r_2<RoutingContext>): r_2<RoutingContext> {
        // An empty pipeline passes the input through without validation.
        if (pipelineStages.isEmpty()) {
            return parent
        }

        // Contexts not Ready or Active become errors before any stage runs, then split into failed
        // and pending branches.
        val sharedParent = parent.validate().r0().X0(2)

        val failedParents = sharedParent.O { it.isFailed }
        val pendingParents = sharedParent.O { it.isNotFailed }

        val pipeline = pendingParents.S {
            // Each valid context runs through the stages in its own single-item stream.
            processStages(r_2.d0(it))
        }

        // Failed contexts are merged back without running any stage.
        return r_2.h0(pipeline, failedParents)
    }

    private fun r_2<RoutingContext>.validate(): r_2<RoutingContext> =
        this.f0 { validateState(it) }

    private fun validateState(routingContext: RoutingContext): RoutingContext {
        return when (routingContext.state) {
            RoutingState.Ready -> routingContext
            RoutingState.Active -> routingContext
            else -> withError(
                    routingContext = routingContext,
                    throwable = InvalidRoutingContextStateException(
                            message = "Cannot execute pipeline with RoutingContext in invalid state.",
                            cause = Throwable()
                    )
            )
        }
    }

    private val RoutingContext.isFailed: Boolean
        get() = state is RoutingState.Error

    private val RoutingContext.isNotFailed: Boolean
        get() = state !is RoutingState.Error

    private val RoutingContext.isTerminal: Boolean
        get() = state in terminalStates

    private val RoutingContext.isNotTerminal: Boolean
        get() = state !in terminalStates
}
