/*
 * Type 3 orders by accessedAt, newest first, with events never opened (null) last. Other types
 * compare the accountName text first, then name, with nulls first.
 */
package app.eventselection

import app.event.EventDTO

/**
 * Turns an [EventSort] into the order of an event list (MultiEventComponent.getEventSortFactory()):
 * recent lists (type 3) show the last opened event first, the others go by start date, then name.
 */
open class EventSortFactory {
    open fun getComparator(eventSort: EventSort): Comparator<EventDTO> =
        if (eventSort.type == RECENT) compareByDescending<EventDTO> { it.accessedAt }
        else compareBy<EventDTO>({ it.accountName }, { it.name })

    companion object {
        const val RECENT = 3
    }
}
