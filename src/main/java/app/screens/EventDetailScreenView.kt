/*
 * Reports an event detail screen whose id is built from the event that the navigation object
 * resolves, and whose properties are that event's identifiers, subtype and name.
 */
package app.screens

import app.analytics.ScreenView
import app.content.typeName
import analytics.Nav

class EventDetailScreenView(val nav: Nav) : ScreenView{
    /**
     * Resolved only on first use; later reads reuse that result, even when it is null.
     */
    private val eventLazy = lazy{
        nav.resolveItem()
    }

    private val event get() = eventLazy.value

    /**
     * Empty when no event resolves, so the screen id is then empty too.
     */
    private val eventName : String
        get(){
            if(event == null){
                return ""
            }

            val title = StringBuilder()
            val eventTitlePrefix: String = (event ?: return "").detailDisplayType
            // "et_" types are named by the text after the underscore
            if (eventTitlePrefix.startsWith("et_")) {
                // For example, et_coffee_break becomes "coffee break", and the screen id becomes
                // "coffee break details".
                val eventType = eventTitlePrefix.substring(eventTitlePrefix.indexOf("_") + 1)
                title.append(eventType.replace("_", " "))
            } else {
                title.append(event?.typeName())
            }
            title.append(" details")
            return title.toString()
        }

    override fun getScreenId(): String {
        return eventName
    }

    /**
     * Each value is null when no event resolves.
     */
    override fun getProperties(): Map<String, Any?> {
        return mutableMapOf<String, Any?>().apply {
            put("objectId", event?.serial2)
            put("externalId", event?.getOriginalSerial())
            put("objectSubType", event?.detailDisplayType)
            put("objectName", event?.name())
        }
    }

    override fun getTitle(): String {
        return nav.title
    }

    override fun getPath(): String {
        return nav.buildUrl(false)
    }

}
