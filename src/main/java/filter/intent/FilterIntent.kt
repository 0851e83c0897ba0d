/*
 * A sealed hierarchy of the filter screen's intents, so a when over them can be exhaustive without
 * an else branch. Index-based intents address a filter by its position in the current group, and
 * their value or state is typed Any, so the handler has to cast it.
 */
package filter.intent

import intent.Intent

/**
 * What the filter screen (app/filter2/FilterFragment) asks its FilterViewModel to do.
 */
sealed class FilterIntent : Intent {
    object Initial : FilterIntent()

    /** Opens the filter group registered under [id]. */
    data class SwitchFilterGroup(val id: String?) : FilterIntent()

    /** The value of the filter at [index] was picked; the match count follows it. */
    data class SelectFilterValue(val index: Int, val value: Any) : FilterIntent()

    /** The view state (such as expanded) of the filter at [index] changed. */
    data class ChangeFilterValue(val index: Int, val newState: Any) : FilterIntent()

    /** Stores the current values of the group. */
    object ApplyFilters : FilterIntent()

    /** Puts every filter back to its default values. */
    object LoadFilters : FilterIntent()
}
