package analytics

import app.analytics.TrackingEvent
import app.content.DataObject
import app.content.InterestKeys

/**
 * Favorite toggle action tracker.
 *
 *
 * The properties for this event are:
 *
 *  * {@link DataObject.getDetailDisplayType()}
 *  * {@link DataObject.serial2}
 *  * {@link DataObject.name()}
 *  * {@link INTERESTS_VALUE}
 *  * {@link TYPE_KEY}
 *  * {@link VALUE_KEY}
 *
 */
class FavoriteToggleEventV1(private val dataObject: DataObject, private val favorite: Boolean) :
    TrackingEvent {
    /**
     * Event name is fixed; contents vary only through properties.
     */
    override val name get() = EVENT_NAME

    override val properties: Map<String, Any?>
        get() {
            // LinkedHashMap keeps keys in insertion order for consumers that list them.
            val props: MutableMap<String, Any> = LinkedHashMap()
            props[INTERESTS_VALUE] = "favorite"
            // objectType comes from InterestKeys, objectSubType from the detail display type.
            props[TYPE_KEY] = InterestKeys.typeOf(dataObject)
            props[SUB_TYPE_KEY] = dataObject.detailDisplayType
            props["objectId"] = dataObject.serial2
            props["title"] = dataObject.name()
            // Sends 1 for favorite and 0 for unfavorite as a number.
            props[VALUE_KEY] = if (favorite) 1 else 0
            return props
        }

    companion object {
        /**
         * The name of this event.
         */
        private const val EVENT_NAME = "favorite_toggle.v1"

        /**
         * The key for the favorite value for this event.
         */
        private const val INTERESTS_VALUE = "favoriteType"

        /**
         * The key for the value for this event.
         */
        private const val TYPE_KEY = "objectType"

        /**
         * The key for the sub type for this event.
         */
        private const val SUB_TYPE_KEY = "objectSubType"

        /**
         * The key for the value of this event.
         */
        private const val VALUE_KEY = "value"
    }
}
