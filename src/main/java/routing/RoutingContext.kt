package routing

import java.net.URI

/**
 * Represents a route context with metadata and lifecycle state.
 */
open class RoutingContext (
    val url: URI,
    path: String? = null,
    val state: RouteState = RouteState.Initial,
    val data: Map<String, Any?> = mapOf(),
    val parent: RoutingContext? = null
) {
    // Path is either explicitly provided or derived from URI
    val path: String = path ?: url.path

    // Merge constructor for state updates while preserving history
    constructor (context: RoutingContext, state: RouteState, data: Map<String, Any?>? = null) : this(
        url = context.url,
        path = context.path,
        state = state,
        data = mergeMaps(context.data, data),
        parent = context
    )

    /**
     * Keeps this context's state and parent, so unlike the merge constructor it adds no history
     * link.
     */
    fun withData (updates: Map<String, Any?>) : RoutingContext =
        RoutingContext(this.url, this.path, this.state, mergeMaps(this.data, updates), this.parent)

    /**
     * Merging never stores a null value. A null in the updates removes that key instead.
     */
    companion object {
        /**
         * Applies the entries of source to a copy of target.
         * Non-null values in source take precedence over target.
         * Null values in source remove keys from the result.
         */
        private fun mergeMaps (target: Map<String, Any?>, source: Map<String, Any?>?): Map<String, Any?> =
            source?.let {
                target.toMutableMap().apply {
                    // Example: target {a=1, b=2} with source {a=null, c=3} gives {b=2, c=3}.
                    for ((k, v) in it) v?.let { safeV -> this[k] = safeV } ?: this.remove(k)
                }.toMap()
            } ?: target
    }
}
