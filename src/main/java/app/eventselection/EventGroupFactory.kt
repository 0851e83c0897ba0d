/*
 * Builds an Rx transformer that groups an event stream by a GroupKey. groupBy emits each group
 * when its first event arrives, so a sorted input gives groups in sorted order.
 */
package app.eventselection

import app.event.EventDTO
import io.reactivex.FlowableTransformer
import io.reactivex.flowables.GroupedFlowable
import java.time.format.DateTimeFormatter

/**
 * Splits a sorted event list into the groups that get a header (MultiEventComponent.getEventGroupFactory()):
 * recent lists are one group, the others one group per month of the start date.
 */
open class EventGroupFactory {
    open fun group(eventSort: EventSort): FlowableTransformer<EventDTO, GroupedFlowable<GroupKey, EventDTO>> =
        FlowableTransformer { upstream -> upstream.groupBy { groupKey(eventSort, it) } }

    protected open fun groupKey(eventSort: EventSort, event: EventDTO): GroupKey =
        if (eventSort.type == EventSortFactory.RECENT) GroupKey("")
        else GroupKey(runCatching { event.getStartDate().format(MONTH) }.getOrDefault(""))

    companion object {
        private val MONTH = DateTimeFormatter.ofPattern("MMMM yyyy")
    }
}
