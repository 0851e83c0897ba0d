package app.schedule

import app.content.Attendee
import app.content.DataObject
import app.content.Event
import app.content.EventType
import app.content.Venue
import com.pritelor.core.model.ObjectIdentifier

// Resolves a reference to its typed data object; null when the id is not numeric or the type is unknown.
fun ObjectIdentifier.map(): DataObject? {
    // Ids such as "abc" or an empty string fail to parse, so no object is built for them.
    val id = this.id.toLongOrNull()
    if (id == null) {
        return null
    } else {
        // Only these four type names map; the match is exact and case-sensitive, anything else
        // yields null.
        return when (objectType.type) {
            "session" -> Event(id)
            "venue" -> Venue(id)
            "entity" -> EventType(id)
            "attendee" -> Attendee(id)
            else -> null
        }
    }
}
