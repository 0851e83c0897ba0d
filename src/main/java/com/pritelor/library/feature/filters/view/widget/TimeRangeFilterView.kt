/*
 * A two-thumb slider for picking a start and end time of day, in minutes from midnight, with the
 * chosen span shown as localized time text. bind inflates the layout, sizes the slider to the
 * given IntRange, styles it and installs a listener that reformats the label and emits the picked
 * range on selectionOutput. setSelection moves the thumbs and rewrites the label from outside.
 * formatRange and formatTime turn minutes into clock text by adding them to today's midnight and
 * applying the device's time pattern. bind must run before setSelection or formatRange, because
 * both use lateinit fields that only bind assigns.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.filter2.FilterView
import io.apptik.widget.MultiSlider
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.text.SimpleDateFormat
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlin.math.max
import kotlin.math.min
import semantics.FilterSemantics
import resources.R
import schedule2.FilterConfig
import app.ui.theme.FilterStyle

open class TimeRangeFilterView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr), FilterView {

    companion object {
        /**
         * Only used to build the end value emitted when the right thumb sits at the slider's
         * maximum: 8 * 60 * 3 = 1440 minutes.
         */
        const val SLIDER_DIVISIONS = 8
    }

    protected open lateinit var sliderRange: IntRange
    protected open var displayTimezone = false
    protected open lateinit var timezoneAbbreviation: String
    protected open lateinit var slider: MultiSlider
    protected open lateinit var valueText: TextView
    protected lateinit var semantics: FilterSemantics
    protected open val selectionSubject: PublishSubject<Any> = PublishSubject.create()
    /**
     * Fixed to midnight in the system zone when the view is constructed; every formatTime call
     * adds its minutes to this instant.
     */
    protected open val today: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)

    /**
     * "zzz" gives the short zone text. When that text has a colon followed by "00", only the part
     * before the colon is kept and every '0' is removed, so "GMT+05:00" becomes "GMT+5". Text such
     * as "GMT-03:30" is returned unchanged.
     */
    private fun getTimezoneAbbreviation(time: ZonedDateTime): String {
        val tzFormatter = DateTimeFormatter.ofPattern("zzz")
        var tz = time.format(tzFormatter)
        if (tz.split(":").getOrNull(1) == "00") {
            tz = tz.split(":")[0].replace("0","")
        }
        return tz
    }

    override fun setSelection(newValue: Any) {
        if (newValue is IntRange) {
            // Clamps the requested range into the slider's bounds. For example, slider 0..1440 and
            // request -30..1500 give 0..1440.
            var start = max(sliderRange.first, newValue.first)
            var end = min(sliderRange.last, newValue.last)
            slider.getThumb(1).setValue(end)
            slider.getThumb(0).setValue(start)

            val spanned = formatRange(start, end)
            valueText.text = spanned
            valueText.contentDescription = spanned
        }
    }

    override fun bind(
        title: String,
        semantics: FilterSemantics,
        theme: FilterStyle,
        sourceData: Any,
        state: Any?,
        config: FilterConfig
    ) {
        // Any other sourceData type leaves the view untouched.
        if (sourceData is IntRange) {
            sliderRange = sourceData
            this.semantics = semantics

            val inflater: LayoutInflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.view_filter_time_range, this, true)
            slider = findViewById(R.id.ms_filter)
            valueText = findViewById(R.id.tv_filter_value)

            val titleView = findViewById<TextView>(R.id.tv_filter_title)
            titleView?.run {
                text = title
                contentDescription = title
                setTextColor(theme.getOutlineColor())
                setBackgroundColor(theme.getSurfaceColor())
            }

            slider = findViewById(R.id.ms_filter)
            slider.contentDescription = "Time Slider"
            slider.setMax(sliderRange.last)
            slider.setMin(sliderRange.first)
            // When hidden, the slider is still fully wired, so setSelection keeps working.
            visibility = if (config.isTemporalFilterEnabled) VISIBLE else GONE

            slider.setOnThumbValueChangeListener(MultiSlider.OnThumbValueChangeListener { slider, _, _, _ ->

                val selectedRange = IntRange(slider.getThumb(0).value, slider.getThumb(1).value)

                // The label shows the raw thumb values, while the emitted range below may be
                // widened at the ends.
                val _valueText = formatRange(selectedRange.first, selectedRange.last)
                valueText.text = _valueText
                // The slider's ends stand for the whole day
                val startTime = if (selectedRange.first != sliderRange.first) selectedRange.first else 0
                // Example: with slider 360..1320 and thumbs at 360 and 1320, the emitted range is
                // 0..1440. With thumbs at 420 and 1320, it is 420..1440.
                val endTime = if (selectedRange.last == sliderRange.last) SLIDER_DIVISIONS * 60 * 3 else selectedRange.last
                selectionSubject.onNext(IntRange(startTime, endTime))
            })
            valueText.setTextColor(theme.getDarkGrayColor())

            slider.getThumb(0).setThumb(theme.getSelectorDrawable(context))
            slider.getThumb(1).setThumb(theme.getSelectorDrawable(context))
            slider.setTrackDrawable(theme.getThumbDrawable(context))
            slider.getThumb(1).setRange(theme.getIconDrawable(context))
            slider.getThumb(0).setRange(theme.getThumbDrawable(context))
            slider.background = null

            // These are set after the listener is installed, which is fine because the listener
            // only fires on later thumb moves. The abbreviation reflects the zone's current offset
            // name, so it can differ across daylight-saving changes.
            displayTimezone = config.isTimeZoneOverridden
            timezoneAbbreviation = getTimezoneAbbreviation(ZonedDateTime.now(ZoneId.of(config.defaultTimezone)))
        }
    }

    /**
     * Appends the zone suffix only when the zone override is on. The colour span starts right
     * after the start time and is as long as the subtitle template with empty arguments. For
     * example, with a template of "%s – %s" and a start of "9:00 AM", it covers characters 7 to
     * 10, the " – ".
     */
    protected open fun formatRange(startMinutes: Int, endMinutes: Int): Spanned {
        val start = formatTime(startMinutes)
        val end = formatTime(endMinutes)
        val displayString = String.format(semantics.getTemporalFilterSubtitle(), start, end)
        val spanString = SpannableStringBuilder(displayString)
        if (displayTimezone) {
            spanString.append(SpannableString(String.format(semantics.getTemporalFilterTimezone(), timezoneAbbreviation)))
        }
        val timezoneColor = ContextCompat.getColor(context, R.color.filter_range_separator)
        val timezoneSpan = ForegroundColorSpan(timezoneColor)
        // Colours the text between the start and the end time
        spanString.setSpan(timezoneSpan, start.length,
            start.length + String.format(semantics.getTemporalFilterSubtitle(), "", "").length, 0)

        return spanString
    }

    protected open fun formatTime(minutes: Int): String {
        // For example, 90 gives 01:30. 1440 lands on the next midnight, so a full-day end shows as
        // 00:00 or 12:00 AM, depending on the device's 12- or 24-hour setting returned by
        // getTimeFormat.
        val time = today.plusMinutes(minutes.toLong())
        val pattern = (android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern()
        return time.format(DateTimeFormatter.ofPattern(pattern))
    }

    /**
     * The same subject is returned on every read, and nothing ever completes it.
     */
    override val selectionOutput: Observable<Any>
        get() = selectionSubject

    override val view: View
        get() = this
}
