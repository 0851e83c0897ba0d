/*
 * Immutable session entry whose withActions and withExtraData return modified copies rather than
 * changing this instance, so callers must keep the returned value. The Entity2 time properties
 * read from day, timeStart and timeStop, and categoryIds serve as the sub-items.
 */
package app.schedule4

import app.action.Action
import app.action.ActionType
import app.actionable.Actionable
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class ScheduleSessionItem(
    override val id: ObjectIdentifier,
    override val title: String,
    val day: ZonedDateTime,
    val timeStart: ZonedDateTime,
    val timeStop: ZonedDateTime,
    val venue: String?,
    val categoryIds: List<ObjectIdentifier>,
    val actions: Map<ActionType, Action>? = null,
    val extraData: Map<String, Any?>? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    override val timeDisplay: String? = null
) : SessionItem {

    /**
     * startTime2 reports the day field, while startTime reports timeStart.
     */
    override val startTime2 get() = day

    override val startTime get() = timeStart

    override val endTime get() = timeStop

    override fun getSubItems() = categoryIds

    /**
     * Null actions become an empty map, so the counts are never null.
     */
    override fun getCounts() = actions.orEmpty()

    override fun withActions(actions: Map<ActionType, Action>?): Actionable = this.copy(actions = actions)
    override fun withExtraData(extraData: Map<String, Any?>?): ItemWithExtraData = this.copy(extraData = extraData)
}
