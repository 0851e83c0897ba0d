/*
 * Turns a SchedulePrivateSessionItem into a DefaultScheduleSessionViewModel tied to its section,
 * and reports the item class it handles so callers can select this mapper by input type.
 */
package app.schedule.viewmodel

import app.action.Action
import app.action.ActionType
import app.schedule.model.DefaultScheduleSessionViewModel
import app.schedule.model.ScheduleDetails
import app.schedule.model.UntimedScheduleItem
import app.schedule4.SchedulePrivateSessionItem

open class SectionItemMapper : SectionItemMapping<SchedulePrivateSessionItem, ScheduleDetails> {


    private val itemClass = SchedulePrivateSessionItem::class
    override fun mapItem(
        item: SchedulePrivateSessionItem,
        sectionViewModel: UntimedScheduleItem,
        map: Map<ActionType, Action>?,
    ): ScheduleDetails {
        // Private sessions are never marked TBA, and null extra data or a null action map become
        // empty collections, so the view model never holds null for them.
        return DefaultScheduleSessionViewModel(
            id = item.id,
            title = item.title,
            timeStart = item.startTime,
            timeStop = item.endTime,
            isTba = false,
            venue = item.venue,
            extraData = item.extraData.orEmpty(),
            actions = map.orEmpty(),
            section = sectionViewModel,
            pictureUrl=item.pictureUrl,
            subtitle=item.subtitle,
            timeDisplay = item.timeDisplay
        )
    }

    override fun getItemClass() = itemClass
}
