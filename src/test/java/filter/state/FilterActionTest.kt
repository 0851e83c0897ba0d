/*
 * Runs FilterAction reducers one after another on a FilterViewState that holds two filters and
 * three items. Each step feeds the state returned by the step before it.
 */
package filter.state

import app.tracking.EventSinks
import filter3.FilterDataViewModel
import filter3.FilterViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import timing.CountItem

class FilterActionTest {
    /**
     * A CountItem that carries only a start hour.
     */
    private data class Item(val hour: Int) : CountItem

    private val items = listOf(Item(9), Item(11), Item(14))
    private val loaded = FilterViewState(
        data = FilterDataViewModel(
            listOf(
                FilterViewModel("Time", EventSinks.EmptySink, "time", 0..23, 0..23),
                FilterViewModel("Track", EventSinks.EmptySink, "track", listOf("a"), listOf("a"))
            ),
            maxCount = 3, currentCount = 3, countList = items
        )
    )

    @Test
    fun selectingAValueRecountsWithItAndApplyingSavesTheCurrentValues() {
        // Picking 10..23 for the first filter keeps the items starting from 10 on
        val predicate = { values: List<*> -> { item: CountItem -> (item as Item).hour in values[0] as IntRange } }
        // Count at index 0 sets that filter's current value to 10..23 and recounts with the
        // predicate: of hours 9, 11 and 14, only 11 and 14 pass, so 2.
        val counted = FilterAction.Count(0, 10..23, predicate).reduce(loaded)
        assertEquals(2, counted.data!!.currentCount)
        assertEquals(listOf(10..23, listOf("a")), counted.data!!.filters.map { it.currentValue })

        // A view state change touches only the filter at its index
        val expanded = FilterAction.UpdateFilterState(1, true).reduce(counted)
        // The first filter's state stays null.
        assertEquals(listOf(null, true), expanded.data!!.filters.map { it.state })

        var saved: List<Any>? = null
        // Save hands the filters to the callback, which here keeps their current values, and marks
        // the state applied.
        val applied = FilterAction.Save { filters -> saved = filters.map { it.currentValue } }.reduce(expanded)
        assertTrue(applied.applied)
        assertEquals(listOf(10..23, listOf("a")), saved)
    }
}
