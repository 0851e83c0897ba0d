/*
 * Describes one filter: its labels, event sink type, source, current value, an update flag and
 * optional state.
 */
package filter3

import app.tracking.EventSinks

data class FilterViewModel(
    val title: String,
    val type: EventSinks,
    val name: String,
    val source: Any,
    val currentValue: Any,
    val valueUpdated: Boolean = false,
    val state: Any? = null,
)
