/*
 * Closed set of route lifecycle states, where only Failed carries data, an optional error.
 */
package routing

sealed class RouteState {
    object Initial : RouteState()
    object Running : RouteState()
    object InStage : RouteState()
    object Unstaged : RouteState()
    object Cancelled : RouteState()
    object Completed : RouteState()
    data class Failed (val error: Throwable?) : RouteState()
}
