/*
 * Represents a gap in the schedule as a ScheduleItemDetail whose constructor values stay private
 * and are exposed only through overridden accessors: title2 reads name, startTime2 reads day, and
 * startTime and endTime read the start and stop times. Equality and hashing are written by hand
 * over id, those four accessors and sessionCount in one shared order, so any two equal items also
 * hash alike.
 */
package app.schedule4

import com.pritelor.core.model.ObjectIdentifier
import java.time.ZonedDateTime
import schedule.ScheduleItemDetail

/**
 * name defaults to empty and sessionCount to zero, so a gap built from only id, day and the two
 * times still compares by all six values.
 */
class ScheduleGapItem(
    override val id: ObjectIdentifier,
    private val name: String = "",
    private val day: ZonedDateTime,
    private val timeStart: ZonedDateTime,
    private val timeStop: ZonedDateTime,
    val sessionCount: Int = 0
) : ScheduleItemDetail {

    override val title2 get() = name

    override val startTime2 get() = day

    override val startTime get() = timeStart

    override val endTime get() = timeStop

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScheduleGapItem) return false

        if (id != other.id) return false
        if (title2 != other.title2) return false
        if (startTime2 != other.startTime2) return false
        if (startTime != other.startTime) return false
        if (endTime != other.endTime) return false
        if (sessionCount != other.sessionCount) return false

        return true
    }

    /**
     * Folds each value with the usual multiplier of 31; Int.hashCode returns the value itself, so
     * a sessionCount of 3 adds exactly 3 in the last step.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + title2.hashCode()
        result = 31 * result + startTime2.hashCode()
        result = 31 * result + startTime.hashCode()
        result = 31 * result + endTime.hashCode()
        result = 31 * result + sessionCount.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultScheduleGapItem(id=$id, name=$name, day=$day, timeStart=$timeStart, timeStop=$timeStop, sessionCount=$sessionCount)"
    }

}
