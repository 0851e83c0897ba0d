/*
 * Wraps a numeric database version, so that versions compare, hash and print by their number.
 * Comparison with other version types falls back to comparing their string forms.
 */
package app.database3

import app.database2.Database

internal class VersionNumber(val value: Long) : Database.DatabaseVersion {

    override fun compareTo(other: Database.DatabaseVersion): Int = when(other) {
        is VersionNumber -> value.compareTo(other.value)
        else -> toString().compareTo(other.toString())
    }

    override fun equals(other: Any?): Boolean = when(other) {
        is VersionNumber -> value == other.value
        else -> false
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String = value.toString()
}
