/*
 * Bundles filter entries with a maximum count, current count and count list.
 */
package filter3

import timing.CountItem

data class FilterDataViewModel(
    val filters: List<FilterViewModel>,
    val maxCount: Int,
    val currentCount: Int,
    val countList: List<CountItem>,
)
