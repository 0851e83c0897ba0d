/*
 * Pairs a filter name with a value of any type, which may be null.
 */
package filter2

data class FilterValue<T : Any?>(
    val filterName: String,
    val value: T?
)
