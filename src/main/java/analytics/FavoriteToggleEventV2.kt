/*
 * Builds the second version of the favorite toggle analytics event, under a fixed event name, for
 * one data object and its new favorite state. Each read of the properties builds a fresh map from
 * the object's title, serials and display type. It also adds a readable type label and a favorite
 * or unfavorite action value.
 */
package analytics

import app.analytics.TrackingEvent
import app.content.DataObject
import app.content.InterestKeys

class FavoriteToggleEventV2(private val dataObject: DataObject, private val favorite: Boolean) :
    TrackingEvent {
    override val name get() = EVENT_NAME

    /**
     * Display types with the "et_" prefix become a label from the text after the first underscore.
     * For example, "et_live_music" gives startIdx 3, then "live_music", then "live music". Any
     * other display type falls back to InterestKeys.typeOf.
     */
    private fun buildEventName(): String {
        val detailDisplayType = dataObject.detailDisplayType
        val eventNameBuilder = java.lang.StringBuilder()
        if (detailDisplayType.startsWith("et_")) {
            val startIdx = detailDisplayType.indexOf("_") + 1
            val endIdx = detailDisplayType.length
            val eventType = detailDisplayType.substring(startIdx, endIdx)
            eventNameBuilder.append(eventType.replace("_", " "))
        } else eventNameBuilder.append(InterestKeys.typeOf(dataObject))
        return eventNameBuilder.toString()
    }

    override val properties: Map<String, Any?>
        get() {
            // The action is sent as the words "favorite" or "unfavorite", not as 1 or 0.
            val properties = mapOf(
                "title" to dataObject.name(),
                "type" to buildEventName(),
                "action_value" to if (favorite) "favorite" else "unfavorite",
                "originalSerial" to dataObject.originalSerial,
                "objectId" to dataObject.serial2,
                "objectSubType" to dataObject.detailDisplayType

            )
            return properties
        }

    companion object {
        /**
         * The name of this event.
         */
        private const val EVENT_NAME = "favorite_toggle.v2"
    }
}
