package access

import app.sync.AttendeeSyncManager

/**
 * The entity type that searches and index lists leave out for the current attendee: attendees
 * ("a") while the attendee list is not visible to them.
 */
class TypeExclusion {
    fun hasExcludedType(): Boolean = !AttendeeSyncManager.getInstance().isAttendeeListVisible()

    fun getExcludedType(): String = "a"
}
