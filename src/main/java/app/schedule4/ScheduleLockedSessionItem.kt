/*
 * Models a locked session as an immutable data class implementing SessionItem, mapping day,
 * timeStart and timeStop onto startTime2, startTime and endTime, and the category ids onto
 * getSubItems. Data-class equality and hashing cover every constructor value, detailUrl included.
 */
package app.schedule4

import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class ScheduleLockedSessionItem(
    override val id: ObjectIdentifier,
    override val title: String,
    private val day: ZonedDateTime,
    private val timeStart: ZonedDateTime,
    private val timeStop: ZonedDateTime,
    val venue: String?,
    private val categoryIds: List<ObjectIdentifier>,
    private val actions: Map<ActionType, Action>? = null,
    val extraData: Map<String, Any?>? = null,
    val pictureUrl: String? = null,
    val subtitle: String? = null,
    override val timeDisplay: String? = null,
    val detailUrl: String? = null
) : SessionItem {

    override val startTime2 get() = day

    override val startTime get() = timeStart

    override val endTime get() = timeStop

    override fun getSubItems() = categoryIds

    /**
     * A null actions map is returned as an empty map, so callers of getCounts never receive null.
     */
    override fun getCounts() = actions.orEmpty()

    /**
     * copy returns a new item with only this map replaced; the receiver keeps its old actions, and
     * the same holds for withExtraData below.
     */
    override fun withActions(actionsMap: Map<ActionType, Action>?) = this.copy(actions = actionsMap)

    override fun withExtraData(extraDataMap: Map<String, Any?>?) = this.copy(extraData = extraDataMap)

    /**
     * The text leaves out detailUrl, although equality still compares it.
     */
    override fun toString(): String {
        return "DefaultScheduleLockedSessionItem(id=$id, title=$title, day=$day, timeStart=$timeStart, timeStop=$timeStop, venue=$venue, categoryIds=$categoryIds, actions=$actions, extraData=$extraData, pictureUrl=$pictureUrl, subtitle=$subtitle, timeDisplay=$timeDisplay)"
    }

}
