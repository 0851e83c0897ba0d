/*
 * Holds a filter id and its values, both nullable, read through plain accessor functions.
 */
package app.filters

/**
 * A deep link's category filter: the filter's id and the category ids it selects.
 */
open class CategoryFilter(private val filterId: String?, private val filterValues: List<String>?) {

    fun filterId(): String? = filterId

    fun filterValues(): List<String>? = filterValues
}
