/*
 * Wraps one day and a flag for whether that day has sessions as a TimedEntry, exposing them as
 * time and isActive.
 */
package app.schedule4

import java.time.ZonedDateTime

class EventDay (
    private val day: ZonedDateTime,
    private val hasSessions: Boolean
) : TimedEntry {
    override val time: ZonedDateTime
        get() = day

    override val isActive: Boolean
        get() = hasSessions

    /**
     * Equality compares time and isActive, which simply read day and hasSessions, so two instances
     * with the same day and flag are equal; hashCode mixes those same two values so equal objects
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventDay) return false

        if (time != other.time) return false
        if (isActive != other.isActive) return false

        return true
    }

    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + (if (isActive) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DefaultEventDay(day=$day, hasSessions=$hasSessions)"
    }

}
