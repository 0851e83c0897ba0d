/*
 * A single-method interface, so a Kotlin lambda can serve as a validator.
 */
package access

import app.content.DataObject

/**
 * Decides whether the current attendee may see an item under the event's access restrictions.
 */
fun interface AccessRestrictionValidator {
    fun isAllowed(item: DataObject): Boolean
}
