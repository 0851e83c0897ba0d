/*
 * Maps a ScheduleLockedSessionItem to a DefaultScheduleSessionViewModel that points back to its
 * section view model. ScheduleTransformer chooses this mapper by the exact class that getItemClass
 * returns.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionType
import app.schedule4.ScheduleLockedSessionItem
import app.schedule.model.DefaultScheduleSessionViewModel
import app.schedule.model.ScheduleDetails
import app.schedule.model.UntimedScheduleItem

open class ExtraSessionMapper :
    SectionItemMapping<ScheduleLockedSessionItem, ScheduleDetails> {
    override fun getItemClass() = ScheduleLockedSessionItem::class

    override fun mapItem(
        item: ScheduleLockedSessionItem,
        sectionViewModel: UntimedScheduleItem,
        actions: Map<ActionType, Action>?
    ): ScheduleDetails {
        // Null actions or null extra data become empty maps. The fifth argument is always false
        // here, the same as in SessionMapper.
        return DefaultScheduleSessionViewModel(
            item.id,
            item.title,
            item.startTime,
            item.endTime,
            false,
            item.venue,
            actions ?: mapOf(),
            sectionViewModel,
            item.extraData ?: mapOf(),
            item.pictureUrl,
            item.subtitle,
            item.timeDisplay
        )
    }
}
