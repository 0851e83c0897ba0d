/*
 * Runs each routing context through the stages one after another as RxJava streams. apply first
 * marks any context that is neither Running nor InStage as failed and splits failed contexts off.
 * It then feeds each remaining context on its own through processStages via concatMap, so contexts
 * are handled in arrival order. Inside processStages, a context in Running or InStage is marked as
 * entering the stage and handed to the stage's action. A context in any other state passes through
 * the later stages unchanged.
 */
package app.routing

import app.errors.InvalidRoutingContextStateException
import io.reactivex.Observable
import routing.PipelineStage
import routing.RoutingContext
import routing.RouteState
import routing.enterStage
import routing.withFailure

/**
 * A pipeline of methods that are applied in order to any RoutingContext that enters this pipeline
 *
 * @property pipelineStages The list of pipeline stages to apply.
 */
open class EventPipeline(private val pipelineName: String, open val pipelineStages: List<PipelineStage>) : Pipeline {

    companion object {
        /**
         * Contexts in these states enter each stage; any other state, such as Failed, skips the
         * remaining stages.
         */
        private val terminalStates = setOf(RouteState.Running, RouteState.InStage)
    }

    private fun applyStage(stage: PipelineStage, routingContext: RoutingContext): RoutingContext {
        return if (routingContext.state in terminalStates) {
            routingContext.enterStage(stage.name)
        } else {
            routingContext
        }
    }

    private fun processStages(routingContexts: Observable<RoutingContext>): Observable<RoutingContext> {
        var upstream = routingContexts

        for (stage in pipelineStages) {
            // autoConnect(2) waits for both the ready and pending subscribers before mapping, so
            // each context is mapped once and reaches exactly one branch.
            val sharedStream = upstream.map { applyStage(stage, it) }.publish().autoConnect(2)
            // flatMap lets a stage emit zero or several contexts for one input.
            val ready = sharedStream.filter { it.isTerminal }.flatMap {
                stage.action(it)
            }
            val pending = sharedStream.filter { it.isNotTerminal }
            upstream = Observable.merge(ready, pending)
        }

        return upstream
    }

    override fun apply(parent: Observable<RoutingContext>): Observable<RoutingContext> {
        if (pipelineStages.isEmpty()) {
            return parent
        }

        // Shared for the same reason: both filters below subscribe, and validation runs once per
        // context.
        val sharedParent = parent.validate().publish().autoConnect(2)

        val failedParents = sharedParent.filter { it.isFailed }
        val pendingParents = sharedParent.filter { it.isNotFailed }

        val pipeline = pendingParents.concatMap {
            processStages(Observable.just(it))
        }

        return Observable.merge(pipeline, failedParents)
    }

    private fun Observable<RoutingContext>.validate(): Observable<RoutingContext> =
        this.map { validateState(it) }

    private fun validateState(routingContext: RoutingContext): RoutingContext {
        return when (routingContext.state) {
            RouteState.Running -> routingContext
            RouteState.InStage -> routingContext
            else -> routingContext.withFailure(InvalidRoutingContextStateException(
                            message = "Cannot execute pipeline with RoutingContext in invalid state.",
                            cause = Throwable()
                    )
            )
        }
    }

    private val RoutingContext.isFailed: Boolean
        get() = state is RouteState.Failed

    private val RoutingContext.isNotFailed: Boolean
        get() = state !is RouteState.Failed

    private val RoutingContext.isTerminal: Boolean
        get() = state in terminalStates

    private val RoutingContext.isNotTerminal: Boolean
        get() = state !in terminalStates
}
