package app.content

import java.util.Locale

/**
 * Known subtypes get fixed names; others use their type lowercased with the default locale.
 */
fun DataObject.typeName(): String {
    return when (this) {
        is Event -> "session"
        is Attendee -> "attendee"
        is Venue -> "venue"
        is EventType -> "entity"
        else -> getTypeName().lowercase(Locale.getDefault())
    }
}

/** The object's type name under the names its callers use (analytics, interests, actions). */
object InterestKeys {
    fun typeOf(dataObject: DataObject): String = dataObject.typeName()
    fun typeName(dataObject: DataObject): String = dataObject.typeName()
    fun forObject(dataObject: DataObject): String = dataObject.typeName()
}

/** The object's type name for tracking (linkaction/LinkAction). */
fun DataObject.objectTypeName(): String = getTypeName()
