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
