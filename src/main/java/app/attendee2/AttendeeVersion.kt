/*
 * Wraps a date as a database version that is parsed from and printed as ISO 8601 text. Two
 * AttendeeVersions compare by date, and against any other version kind the comparison falls back
 * to their string forms. Equality and hash use only the date.
 */
package app.attendee2

import app.database2.Database
import app.util.DateUtil
import java.util.Date

class AttendeeVersion(val value: Date) : Database.DatabaseVersion {

    companion object {
        fun parse(s: String?): AttendeeVersion? {
            return DateUtil.parseIso8601(s)?.let(::AttendeeVersion)
        }
    }

    override fun compareTo(other: Database.DatabaseVersion): Int {
        return if (other is AttendeeVersion) value.compareTo(other.value) else toString().compareTo(other.toString())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttendeeVersion) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return DateUtil.formatIso8601(value).toString()
    }
}
