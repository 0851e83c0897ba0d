/*
 * Builds the analytics event for showing or hiding a description. The expanded flag picks the
 * event name, and the properties are read from the data object on each access.
 */
package description

import app.analytics.TrackingEvent
import app.content.DataObject

class DescriptionToggleEvent constructor(private val expanded: Boolean, private val dataObject: DataObject) :
    TrackingEvent {
    /**
     * true gives the expand name and false the collapse name.
     */
    override val name: String get() {
        return if (expanded) "description_expand.v1" else "description_collapse.v1"
    }

    override val properties: Map<String, Any?> get() {
        return mapOf(
            "originalSerial" to dataObject.getOriginalSerial(),
            "objectType" to dataObject.getTypeName(),
            "objectSubType" to dataObject.getDetailsDisplayType(),
            "objectId" to dataObject.getSerial2(),
            "objectName" to dataObject.name()
        )
    }
}
