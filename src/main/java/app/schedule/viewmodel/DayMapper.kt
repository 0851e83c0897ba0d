/*
 * Copies a ScheduleGapItem's id, titles, times and session count into a
 * DefaultScheduleGapViewModel. The section and actions passed in are ignored. ScheduleTransformer
 * looks this mapper up by the class that getItemClass returns.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionType
import app.schedule4.ScheduleGapItem
import app.schedule.model.DefaultScheduleGapViewModel
import app.schedule.model.UntimedScheduleItem

open class DayMapper : SectionItemMapping<ScheduleGapItem, DefaultScheduleGapViewModel> {
    override fun getItemClass() = ScheduleGapItem::class

    override fun mapItem(
        item: ScheduleGapItem,
        sectionViewModel: UntimedScheduleItem,
        actions: Map<ActionType, Action>?
    ): DefaultScheduleGapViewModel {
        return DefaultScheduleGapViewModel(
            item.id,
            item.title2,
            item.startTime2,
            item.startTime,
            item.endTime,
            item.sessionCount
        )
    }
}
