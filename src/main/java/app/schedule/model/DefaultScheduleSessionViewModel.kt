/*
 * Holds one session row of the schedule and exposes its constructor fields as ScheduleEvent
 * members under other names: venue becomes description, timeDisplay becomes note, actions becomes
 * attributes, section becomes timeItem and extraData becomes properties. As a data class, its
 * equality and copy cover every constructor field, including the private ones.
 */
package app.schedule.model

import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime

data class DefaultScheduleSessionViewModel(
    override val id: ObjectIdentifier,
    override val title: String,
    val timeStart: ZonedDateTime?,
    val timeStop: ZonedDateTime?,
    val isTba: Boolean,
    private val venue: String?,
    private val actions: Map<ActionType, Action>,
    private val section: UntimedScheduleItem,
    private val extraData: Map<String, Any?>?,
    override val pictureUrl: String?,
    override val subtitle: String?,
    private val timeDisplay: String?
) : ScheduleEvent {

    override val startTime get() = timeStart

    override val endTime get() = timeStop

    override val attributes: Map<ActionType, Action>
        get() = actions

    override val timeItem: UntimedScheduleItem
        get() = section

    override val properties: Map<String, Any?>?
        get() = extraData

    override val note: String?
        get() = timeDisplay

    override val description: String?
        get() = venue

    // Collects the new values of all properties that differ in the given session, or null if none differ.
    override fun getChangesFrom(item: ScheduleDetails): Map<String, Any?>? {
        // Any other ScheduleDetails type yields null, the same result as having no differences.
        if (item !is DefaultScheduleSessionViewModel) return null
        // A LinkedHashMap keeps the keys in the order they are checked below.
        val changes = LinkedHashMap<String, Any?>()
        if (title != item.title) changes["title"] = item.title
        if (timeStart != item.timeStart) changes["timeStart"] = item.timeStart
        if (timeStop != item.timeStop) changes["timeStop"] = item.timeStop
        if (isTba != item.isTba) changes["isTba"] = item.isTba
        // Keys use constructor names rather than member names. For example, venue "Hall A" against
        // "Hall B" is compared through description but yields {"venue"="Hall B"}.
        if (description != item.description) changes["venue"] = item.description
        if (timeItem != item.timeItem) changes["section"] = item.timeItem
        if (attributes != item.attributes) changes["actions"] = item.attributes
        if (time != item.time) changes["day"] = item.time
        if (properties != item.properties) changes["extraData"] = item.properties
        if (pictureUrl != item.pictureUrl) changes["pictureUrl"] = item.pictureUrl
        if (subtitle != item.subtitle) changes["subtitle"] = item.subtitle
        if (note != item.note) changes["timeDisplay"] = item.note
        // An empty map is turned into null, so callers only need to test for null.
        return if (changes.isNotEmpty()) changes else null
    }

    companion object
}
