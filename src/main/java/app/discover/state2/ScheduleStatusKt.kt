/*
 * Helpers that turn an attendee journey activity's status into UI text: whether it is still open
 * and upcoming, the snackbar's undo label, the accessibility status text, and a UTC timestamp
 * string.
 */
package app.discover.state2

import android.content.Context
import app.attendee.ActivityStatus
import app.attendee.JourneyActivity
import app.schedule.StringResources
import app.strings.AnalyticsFactory
import attendee.snackbar.JourneySnackBarData
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * True only for an INCOMPLETE activity whose stop time is later than now, and a null stop time
 * gives false.
 */
internal val JourneyActivity.isIncompleteUpcoming: Boolean
    get() = status == ActivityStatus.INCOMPLETE && stopTime?.isAfter(ZonedDateTime.now()) == true

internal fun JourneySnackBarData.getCompletionLabel(context: Context): String? {
    if (undo) return null

    return when (activityStatus) {
        ActivityStatus.SKIPPED, ActivityStatus.COMPLETED -> context.getString(StringResources.undo)
        else -> null
    }
}

internal fun ActivityStatus.getSemanticsText(upcoming: Boolean, journeySemantics: AnalyticsFactory): String? {
    // Upcoming takes priority over the stored status, so an upcoming COMPLETED activity still
    // reads as incomplete.
    if (upcoming || this == ActivityStatus.INCOMPLETE) return journeySemantics.incompleteStatus

    return when (this) {
        ActivityStatus.SKIPPED -> journeySemantics.skippedStatus
        ActivityStatus.COMPLETED -> journeySemantics.completedStatus
        else -> null
    }
}

internal fun formatUtcTimestamp(time: ZonedDateTime?): String {
    val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    // A null time yields an empty string; otherwise, for example, 10:00 at +02:00 becomes 08:00
    // followed by a literal Z.
    return time?.toOffsetDateTime()
        ?.atZoneSameInstant(ZoneOffset.UTC)
        ?.format(formatter)
        .orEmpty()
}
