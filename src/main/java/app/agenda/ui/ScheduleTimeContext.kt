package app.agenda.ui

import android.content.Context
import app.datetime.DefaultDateTimeFormatter
import java.time.ZoneId

/**
 * Schedule views receive this formatter. The system zone can be injected, for example in tests.
 */
open class ScheduleTimeContext(context: Context, defaultTimezone: String, systemTimeZoneId: ZoneId = ZoneId.systemDefault()) : DefaultDateTimeFormatter(context, defaultTimezone, systemTimeZoneId = systemTimeZoneId) {
    companion object {}
}

/** The schedule views' date formatter, under the name they use. */
typealias DateFormatter = ScheduleTimeContext
