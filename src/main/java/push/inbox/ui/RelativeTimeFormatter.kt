/*
 * Turns the gap between a sent date and "now" into a short display string plus a spoken string,
 * picking the largest unit below its cap. The fixed below-a-minute and over-a-year strings are
 * read once when the formatter is constructed. Counted values come from plural resources. The
 * protected open getters and `formatQuantity` let subclasses swap wording without changing the
 * thresholds.
 */
package push.inbox.ui

import android.content.res.Resources
import app.resources.PluralIds
import app.resources.StringIds
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Formats milliseconds relative to the current time.
 *
 * For example, 3600000<=x<86400000 milliseconds will be "X hours".
 */
open class RelativeTimeFormatter(
    private val resources: Resources
) : TimeFormatter {

    private val lessThanMinuteDisplay: String =
        resources.getString(StringIds.time_display_lt_minute)
    private val lessThanMinuteAudible: String =
        resources.getString(StringIds.time_audible_lt_minute)

    private val moreThanYearDisplay: String =
        resources.getString(StringIds.time_display_gt_year)
    private val moreThanYearAudible: String =
        resources.getString(StringIds.time_audible_gt_year)

    override fun formatSentTime(date: Date, now: Long): FormattedTimeSent {
        // A sent date in the future gives a negative difference, so it falls into the
        // below-a-minute case.
        val differenceMillis = now - date.time

        // `TimeUnit` conversion truncates, so 59,999 ms becomes 0 minutes and 119,999 ms becomes 1
        // minute.
        val elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(differenceMillis).toInt()
        if (elapsedMinutes < 1) {
            return FormattedTimeSent(
                getLessThanMinuteDisplayText(),
                getLessThanMinuteAudibleText()
            )
        }
        if (elapsedMinutes < 60) {
            return FormattedTimeSent(
                formatQuantity(PluralIds.time_display_minutes, elapsedMinutes),
                formatQuantity(PluralIds.time_audible_minutes, elapsedMinutes)
            )
        }

        // Hours are derived again from the raw milliseconds: for example, 90 minutes gives
        // 5,400,000 ms, which becomes 1 hour.
        val elapsedHours = TimeUnit.MILLISECONDS.toHours(differenceMillis).toInt()
        if (elapsedHours < 24) {
            return FormattedTimeSent(
                formatQuantity(PluralIds.time_display_hours, elapsedHours),
                formatQuantity(PluralIds.time_audible_hours, elapsedHours)
            )
        }

        val elapsedDays = TimeUnit.MILLISECONDS.toDays(differenceMillis).toInt()
        if (elapsedDays < 7) {
            return FormattedTimeSent(
                formatQuantity(PluralIds.time_display_days, elapsedDays),
                formatQuantity(PluralIds.time_audible_days, elapsedDays)
            )
        }

        // Integer division truncates: 13 days gives 1 week, while 364 days gives 52 weeks and
        // falls through to the over-a-year text.
        val elapsedWeeks = elapsedDays / 7
        if (elapsedWeeks < 52) {
            return FormattedTimeSent(
                formatQuantity(PluralIds.time_display_weeks, elapsedWeeks),
                formatQuantity(PluralIds.time_audible_weeks, elapsedWeeks)
            )
        }

        return FormattedTimeSent(
            getMoreThanYearDisplayText(),
            getMoreThanYearAudibleText()
        )
    }

    protected open fun getMoreThanYearAudibleText(): String =
        moreThanYearAudible

    protected open fun getMoreThanYearDisplayText(): String =
        moreThanYearDisplay

    protected open fun getLessThanMinuteAudibleText(): String =
        lessThanMinuteAudible

    protected open fun getLessThanMinuteDisplayText(): String =
        lessThanMinuteDisplay

    protected open fun formatQuantity(resId: Int, quantity: Int): String =
        resources.getQuantityString(resId, quantity, quantity)
}
