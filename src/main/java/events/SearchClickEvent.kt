package events

/**
 * Posted on app.bus.EventBus when the schedule's search is used: clear it, or update the menu.
 */
class SearchClickEvent(val isClearRequested: Boolean = false, val isUpdateRequested: Boolean = false)
