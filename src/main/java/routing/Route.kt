/*
 * Binds a path and description to a synchronous routing-context transformation.
 */
package routing

data class Route(
    val path: String,
    val description: String,
    val action: (RoutingContext) -> RoutingContext
)
