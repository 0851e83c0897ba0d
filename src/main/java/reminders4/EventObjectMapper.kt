/*
 * Maps an external identifier to the matching local data object by its type string.
 */
package reminders4

import app.content.Attendee
import app.content.DataObject
import app.content.Event
import app.content.EventType
import app.content.Venue
import com.pritelor.core.model.ObjectIdentifier

/**
 * Converts an external ObjectIdentifier to an appropriate DataObject
 */
fun ObjectIdentifier.toEntityRef(): DataObject? {
  // Ids that are not whole numbers yield null; e.g. "abc" returns null, while "42" with type
  // "venue" gives Venue(42). Unknown types also give null.
  val idValue = this.id.toLongOrNull() ?: return null

  return when (this.objectType.type) {
    "entity" -> EventType(idValue)
    "venue" -> Venue(idValue)
    "attendee" -> Attendee(idValue)
    "session" -> Event(idValue)
    else -> null
  }
}
