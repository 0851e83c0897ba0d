/*
 * Formats event start and end times into display and audible strings, using localized patterns
 * from string resources and the device's time and date skeletons. All patterns and formatters are
 * resolved once, at construction. The event zone text is parsed to a ZoneId and compared with the
 * system zone. When the zones match, or the hybrid-at-home flag is set, ranges use the plain
 * patterns. Otherwise formatOffset supplies a short zone label, and the timezone patterns add it
 * to the text. formatDetailedTimeRange builds on formatTimeRange by adding a parent date-time to
 * section labels.
 */
package app.datetime

import android.content.Context
import app.config2.AppConfig
import app.resources.StringIds
import app.sync.SyncPrefs
import app.util.DateUtil
import app.util.Logger
import java.text.SimpleDateFormat
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * hybridAtHome defaults to the stored preference only when the hybrid setting is enabled, matching
 * the factory. systemTimeZoneId sets the zone that the event zone is compared against.
 */
@SuppressWarnings("TooManyFunctions")
open class DefaultDateTimeFormatter(
    private val context: Context,
    private val eventTimeZone: String,
    private val hybridAtHome: Boolean =
        if (AppConfig.isHybridTimeZoneSettingEnabled()) {
            SyncPrefs.getPreference("pref_hybrid_at_home", false) as Boolean
        } else {
            false
        },
    systemTimeZoneId: ZoneId = ZoneId.systemDefault(),
) : DateRangeFormatter {

    // The plain display and audible patterns take a start and an end; their timezone variants also
    // take a zone label as a third argument.
    protected open val timeDisplayFormat: String =
        context.getString(StringIds.time_display)
    protected open val timeZoneDisplayFormat: String =
        context.getString(StringIds.time_display_timezone)
    protected open val audibleTimeFormat: String =
        context.getString(StringIds.time_display_audible)
    protected open val audibleTimeZoneFormat: String =
        context.getString(StringIds.time_display_timezone_audible)

    // Each section label takes a formatted range and the parent's date-time: the display label
    // gets the short form, the audible label the long form.
    protected open val sectionTimeDisplayLabel: String =
        context.getString(StringIds.details_section_time_display)
    protected open val sectionTimeAudibleLabel: String =
        context.getString(StringIds.details_section_time_audible)

    // Takes an end time and a zone label; only formatDateRange uses it.
    private val timeWithZoneFormat: String =
        context.getString(StringIds.end_time_display_timezone)

    // "zzz" yields a short zone name, which formatOffset may trim; "a" yields only the AM/PM
    // marker.
    protected open val zoneFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    protected open val meridiemFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("a")
    // Reuses the pattern of the device's java.text time format as a java.time pattern, so it
    // follows the 12/24-hour setting in effect at construction.
    protected open val timeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern((android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern())

    // These three patterns come from skeletons in string resources, localized to the default
    // locale at construction.
    protected open val dateFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        android.text.format.DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(StringIds.date_skeleton),
        ),
    )
    protected open val dateTimeShortFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        android.text.format.DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(StringIds.date_time_short_skeleton),
        ),
    )
    protected open val dateTimeLongFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(
        android.text.format.DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(StringIds.date_time_long_skeleton),
        ),
    )

    // Patterns from DateUtil for event lists: date-time for a range start, time only for ends.
    protected open val eventListDateTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(DateUtil.eventListDateTimeFormat())
    protected open val eventListTimeFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(DateUtil.getTimePattern())

    private val zoneId: ZoneId = parseZoneId(eventTimeZone)
    // Both zones are normalized, so fixed-offset IDs compare by offset; for example "UTC" and
    // "Etc/UTC" both normalize to Z and count as the same zone.
    private val sameTimeZone: Boolean = zoneId.normalized() == systemTimeZoneId.normalized()

    // ZoneId.of reports both a malformed ID and an unknown region as a DateTimeException, so
    // either one ends in UTC.
    private fun parseZoneId(zoneIdText: String): ZoneId {
        val eventZoneId: ZoneId?

        try {
            eventZoneId = ZoneId.of(zoneIdText)
        }
        catch (e: DateTimeException) {
            Logger.debug(TAG, "Invalid timezone ID of $eventTimeZone, defaulting to UTC.")

            return ZoneId.of("UTC")
        }

        return eventZoneId
    }

    // Trims a whole-hour offset, e.g. "GMT+05:00" becomes "GMT+5"; only a leading zero of the
    // hour is removed, so "GMT+10:00" becomes "GMT+10".
    private fun formatOffset(time: ZonedDateTime): String {
        val offset = time.format(zoneFormatter)
        val split = offset.split(":")
        // Labels without a colon, such as "PST", or with non-zero minutes, such as "GMT+05:30",
        // are returned unchanged; "GMT-08:00" becomes "GMT-8".
        if (split.getOrNull(1) == "00") {
            return split[0].replace(Regex("(?<=[+-])0"), "")
        }
        return offset
    }

    // Returns (display, audible). With no start, both strings are empty. With no end, both slots
    // hold the bare start time, and no pattern is applied.
    override fun formatTimeRange(start: ZonedDateTime?, end: ZonedDateTime?): Pair<String, String> {
        if (start == null) return Pair("", "")

        val startTimeFormatted = timeFormatter.format(start)

        //If no end time, return start time as the end time
        if(end == null) return Pair(startTimeFormatted, startTimeFormatted)

        //Determine if am/pm of the start time matches the end time, if so, hide from startTimeFormatted
        val startMeridiem = meridiemFormatter.format(start)
        val endMeridiem = meridiemFormatter.format(end)
        // When both times share a marker, it is removed from the start only: 9:00 AM to 11:00 AM
        // gives start "9:00" and end "11:00 AM". In a 24-hour format the marker is not in the
        // text, so only the trim has any effect.
        val startTime = if (startMeridiem == endMeridiem) startTimeFormatted.replace(startMeridiem, "").trim() else startTimeFormatted

        val endTime = timeFormatter.format(end)

        // The zone label comes from the start time's own zone, not from eventTimeZone.
        return if (sameTimeZone || hybridAtHome) {
            //Show date/time range in the regular time display format
            Pair(
                String.format(timeDisplayFormat, startTime, endTime),
                String.format(audibleTimeFormat, startTime, endTime),
            )
        } else {
            //Show date/time range in the time display format, including time zone
            val zoneOffsetOfUsersTimeZone = formatOffset(start)
            Pair(
                String.format(timeZoneDisplayFormat, startTime, endTime, zoneOffsetOfUsersTimeZone),
                String.format(audibleTimeZoneFormat, startTime, endTime, zoneOffsetOfUsersTimeZone),
            )
        }
    }

    // A non-empty fallback is returned as is. Otherwise the start uses the list date-time pattern
    // and the end the time-only pattern, and a null side becomes an empty string.
    override fun formatRangeWithFallback(
        startTime: ZonedDateTime?,
        endTime: ZonedDateTime?,
        fallback: String?,
    ): String {
        return if (!fallback.isNullOrEmpty()) {
            fallback
        } else {
            val startString = startTime?.let { eventListDateTimeFormatter.format(it) } ?: ""
            val endString = endTime?.let { eventListTimeFormatter.format(it) } ?: ""
            // Without a start there is no time to take a zone label from, so the plain pattern is
            // used even when the zones differ.
            if (startTime == null || sameTimeZone || hybridAtHome) {
                String.format(timeDisplayFormat, startString, endString)
            } else {
                val zoneOffsetOfUsersTimeZone = formatOffset(startTime)
                String.format(timeZoneDisplayFormat, startString, endString, zoneOffsetOfUsersTimeZone)
            }
        }
    }

    // Unlike the other range methods, both sides use the time-only pattern and no range pattern is
    // applied. Only the end gets a zone label, taken from the end time's zone.
    override fun formatDateRange(startTime: ZonedDateTime?, endTime: ZonedDateTime?): Pair<String, String> {
        val startString = startTime?.let { eventListTimeFormatter.format(it) } ?: ""
        var endString = endTime?.let { eventListTimeFormatter.format(it) } ?: ""
        return if (endTime == null || sameTimeZone || hybridAtHome) {
            Pair(startString, endString)
        } else {
            val zoneOffsetOfUsersTimeZone = formatOffset(endTime)
            endString = String.format(timeWithZoneFormat, endString, zoneOffsetOfUsersTimeZone)
            Pair(startString, endString)
        }
    }

    // Date only, with the same string in both slots; null gives two empty strings.
    open fun formatSingleTime(startTime: ZonedDateTime?): Pair<String, String> = startTime?.let {
        val formatted = dateFormatter.format(startTime)
        formatted to formatted
    } ?: Pair("", "")

    // Without a parent, the range pair from formatTimeRange is returned unchanged. With one, the
    // display text is paired with the parent's short date-time and the audible text with its long
    // form.
    open fun formatDetailedTimeRange(parent: ZonedDateTime?, startTime: ZonedDateTime?, endTime: ZonedDateTime?): Pair<String, String> {
        val (startFormatted, endFormatted) = formatTimeRange(startTime, endTime)

        return when (parent == null) {
            true -> startFormatted to endFormatted
            false -> {
                val displayText = String.format(sectionTimeDisplayLabel, startFormatted, dateTimeShortFormatter.format(parent))
                val audibleText = String.format(sectionTimeAudibleLabel, endFormatted, dateTimeLongFormatter.format(parent))
                displayText to audibleText
            }
        }
    }

    companion object {
        private const val TAG: String = "DefaultDateTimeFormatter"
    }
}
