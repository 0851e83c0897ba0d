package app.eventselection

/**
 * The sort order of an event list, by its numeric type (BaseListPresenter starts with 0, recent events
 * use 3); EventSortFactory turns it into a comparator.
 */
data class EventSort(val type: Int)
