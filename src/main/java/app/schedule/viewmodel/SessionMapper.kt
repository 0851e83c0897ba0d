/*
 * Maps a ScheduleSessionItem to a DefaultScheduleSessionViewModel tied to its section.
 * ScheduleTransformer selects this mapper by the exact class that getItemClass returns.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionType
import app.schedule4.ScheduleSessionItem
import app.schedule.model.DefaultScheduleSessionViewModel
import app.schedule.model.ScheduleDetails
import app.schedule.model.UntimedScheduleItem

open class SessionMapper :
    SectionItemMapping<ScheduleSessionItem, ScheduleDetails> {
    override fun getItemClass() = ScheduleSessionItem::class

    override fun mapItem(
        item: ScheduleSessionItem,
        sectionViewModel: UntimedScheduleItem,
        actions: Map<ActionType, Action>?
    ): ScheduleDetails {
        // The argument order matches ExtraSessionMapper: null actions or null extra data become
        // empty maps, and the fifth argument is fixed to false.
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
