/*
 * Analytics event sent when a link action runs on a content object. It reports the fixed event
 * name together with properties read from the object and the link model.
 */
package linkaction

import app.analytics.TrackingEvent
import app.content.DataObject
import app.content.objectTypeName
import linkaction2.LinkActionModel

class LinkAction(private val dataObject: DataObject, private val actionModel: LinkActionModel): TrackingEvent {
    /**
     * Fixed event name that is sent with every link action.
     */
    override val name: String = "link_action.v1"

    /**
     * Built once when the event is created, so later changes to the object or model are not
     * reflected.
     */
    override val properties: Map<String, Any?> = mapOf(
        "originalSerial" to dataObject.originalSerial,
        "objectId" to dataObject.serial2,
        "linkType" to actionModel.type.name,
        "objectType" to dataObject.objectTypeName(),
        "objectSubType" to dataObject.detailsDisplayType,
        "title" to dataObject.name(),
        "url" to actionModel.url)
}
