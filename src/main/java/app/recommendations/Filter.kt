/*
 * Holds an optional list of object ids that narrows a request.
 */
package app.recommendations

data class Filter(
    val objectIds: List<String>? = null
)
