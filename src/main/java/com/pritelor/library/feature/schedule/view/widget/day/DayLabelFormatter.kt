/*
 * Turns a ZonedDateTime into the day-of-week, day-of-month and spoken labels for the day selector.
 * The constructor builds four DateTimeFormatters once, from string resources and the default
 * locale at that moment, so a later locale change needs a new instance. Each format method reads
 * its formatter through an open protected getter, so a subclass can swap one pattern without
 * overriding the method.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.text.format.DateFormat
import app.schedule.StringResources
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

open class DayLabelFormatter(context: Context) {
    private val dayOfWeekFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(StringResources.day_of_week_pattern))
    private val dayOfMonthFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(context.getString(StringResources.day_of_month_pattern))
    private val contentDescriptionFormatter: DateTimeFormatter
    private val contentDescriptionTodayFormatter: DateTimeFormatter

    protected open val contentDescriptionFormatPattern get() = contentDescriptionFormatter
    protected open val dayOfMonthFormatPattern get() = dayOfMonthFormatter
    protected open val dayOfWeekFormatPattern get() = dayOfWeekFormatter
    protected open val contentDescriptionTodayFormatPattern get() = contentDescriptionTodayFormatter

    init {
        // getBestDateTimePattern turns the resource skeleton into a pattern with the field order
        // and separators of the default locale.
        contentDescriptionFormatter = DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(Locale.getDefault(), context.getString(StringResources.date_time_pattern))
        )

        val todayAudibleBestPattern = DateFormat
            .getBestDateTimePattern(Locale.getDefault(), context.getString(StringResources.date_time_pattern))

        // The today resource is a format string whose placeholder receives the localized pattern;
        // the result must still be a valid DateTimeFormatter pattern, so literal words in it must
        // be quoted or ofPattern throws here, during construction.
        contentDescriptionTodayFormatter = DateTimeFormatter.ofPattern(
            String.format(context.getString(StringResources.today_audible_pattern), todayAudibleBestPattern)
        )
    }

    open fun formatContentDescription(day: ZonedDateTime): String = day.format(contentDescriptionFormatPattern)

    open fun formatTodayContentDescription(day: ZonedDateTime): String = day.format(contentDescriptionTodayFormatPattern)

    open fun formatDayOfMonth(day: ZonedDateTime): String = day.format(dayOfMonthFormatPattern)

    /**
     * Trailing periods that some locales put after short weekday names are removed, so "Mo."
     * becomes "Mo".
     */
    open fun formatDayOfWeek(day: ZonedDateTime): String = day.format(dayOfWeekFormatPattern).trimEnd('.')
}
