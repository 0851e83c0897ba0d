/*
 * Names a pipeline step whose action emits transformed routing contexts as an Observable.
 */
package routing

import io.reactivex.Observable

data class PipelineStage(
    val name: String,
    val action: (RoutingContext) -> Observable<RoutingContext>
)
