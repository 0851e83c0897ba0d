/*
 * Converts between core ObjectIdentifier values and app content objects, using the type string and
 * the id on one side and the serial on the other.
 */
package app.interests2

import com.pritelor.core.model.ObjectIdentifier

import com.pritelor.core.model.ObjectType

import app.content.Attendee
import app.content.DataObject
import app.content.Event
import app.content.EventType
import app.content.InterestKeys
import app.content.Venue

/**
 * Gives null when the id is not a whole number that fits a Long, such as "12a", or when the type
 * is not listed.
 */
internal fun ObjectIdentifier.toEntity() = id.toLongOrNull()?.let { aLong ->
    when (objectType.type) {
        "session" -> Event(aLong)
        "venue" -> Venue(aLong)
        "attendee" -> Attendee(aLong)
        "entity" -> EventType(aLong)
        "private_session",
        "locked_session" -> Event(aLong)
        else -> null
    }
}


internal fun DataObject.toObjectIdentifier(typeOverride: String?): ObjectIdentifier {
    return ObjectIdentifier(
        objectType = ObjectType(
                type = typeOverride ?: InterestKeys.typeName(this),
                subtype = detailsDisplayType
        ),
        id = serial.toString()
    )
}
