/*
 * Content of a schedule entry; its time comes from timeItem, while category, note and
 * getChangesFrom yield null unless an implementation overrides them.
 */
package app.schedule.model

import app.action.Action
import app.action.ActionType
import java.time.ZonedDateTime

interface ScheduleDetails : ScheduleItem {
    val title: String
    val properties: Map<String, Any?>?
    val timeItem: UntimedScheduleItem
    override val time: ZonedDateTime?
        get() = timeItem.time

    val category: String? get() = null
    val startTime: ZonedDateTime?
    val endTime: ZonedDateTime?

    val note: String? get() = null
    val description: String?
    val attributes: Map<ActionType, Action>

    fun getChangesFrom(item: ScheduleDetails): Map<String, Any?>? = null

    companion object

}
