/*
 * Helpers that move a routing context to a new state, each creating a child whose parent is the
 * previous context and whose data keeps the old entries.
 */
package routing

fun RoutingContext.withCancellationReason (withReason: String): RoutingContext =
    RoutingContext(
        this,
        RouteState.Cancelled,
        hashMapOf<String, Any?>(
            "cancellationReason" to withReason
        )
    )

fun RoutingContext.markCompleted (): RoutingContext =
    if (this.state !is RouteState.Failed)
        RoutingContext(
            this,
            RouteState.Completed
        )
    else this

fun RoutingContext.enterStage (stageName: String): RoutingContext =
    RoutingContext(
        this,
        RouteState.InStage,
        hashMapOf<String, Any?>(
            "pipelineStage" to stageName
        )
    )

fun RoutingContext.exitStage (): RoutingContext =
    RoutingContext(
        this,
        RouteState.Unstaged,
        hashMapOf<String, Any?>(
            "pipelineStage" to null
        )
    )

fun RoutingContext.withFailure (error: Throwable? = null): RoutingContext =
    RoutingContext(
        this,
        RouteState.Failed(error)
    )
