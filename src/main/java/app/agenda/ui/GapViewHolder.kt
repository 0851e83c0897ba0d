/*
 * Renders an empty stretch of the schedule as a list row. bind fills in a time range, a duration
 * and a session count. A click logs an analytics event and then routes to a session list filtered
 * to that range. The time range is formatted on a background coroutine and written back on the
 * main thread, with currentJob tracking the pending work. The duration text is cached so the click
 * handler can report it, and applyTheme colors the row after construction.
 */
package app.agenda.ui

import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.agenda.GapActionEvent
import app.analytics.EventTracker
import app.schedule.DimenResources
import app.schedule.IdResources
import app.schedule.PluralResources
import app.schedule.StringResources
import app.schedule.model.ScheduleGapViewModel
import app.semantics.ScheduleSemantics
import analytics.Nav
import app.util.ActionRouter
import com.selbero.azimov.Controller
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import veltaria.ScheduleStyle

/**
 * [ScheduleViewHolder] for [ScheduleGapViewModel].
 *
 * Displays an empty time slot in the schedule with duration and session count.
 * Clicking navigates to the session list for that time period.
 */
internal open class GapViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val analyticsTrackUseCase: EventTracker,
    protected open val semantics: ScheduleSemantics,
    protected open val theme: ScheduleStyle
) : ScheduleViewHolder<ScheduleGapViewModel>(itemView) {

    /**
     * Views are looked up once, when the holder is constructed, so the inflated layout must
     * contain all five ids.
     */
    protected open val gapLayout: ConstraintLayout = itemView.findViewById(IdResources.cl_gap)
    protected open val timeView: TextView = itemView.findViewById(IdResources.tv_gap_time)
    protected open val durationView: TextView = itemView.findViewById(IdResources.tv_gap_title)
    protected open val countView: TextView = itemView.findViewById(IdResources.tv_gap_subtitle)
    protected open val titleView: TextView = itemView.findViewById(IdResources.tv_gap_action)

    /**
     * Holds the latest time-range formatting coroutine, so that a rebind can cancel it before
     * starting another.
     */
    protected open var currentJob: Job? = null
    /**
     * Last bound model. It stays null until bind runs, which the click listener checks before
     * logging.
     */
    private var item: ScheduleGapViewModel? = null
    /**
     * Duration shown by the last bind, kept for the analytics event. It is null when the formatted
     * duration was empty.
     */
    private var durationText: String? = ""

    override fun bind(item: ScheduleGapViewModel) {
        this.item = item

        setGapTime(item)
        bindDuration(item)
        bindSessionCount(item)

        // Because of the safe cast, the tag is null whenever the id is not a String.
        itemView.tag = item.id as? String
        titleView.text = semantics.agendaGapCellActionText

        gapLayout.contentDescription = Controller.getAppContext().getString(StringResources.gap_content_description)
    }

    fun applyTheme() {
        val background = gapLayout.background
        // Fill color and stroke are applied only when the layout background is a GradientDrawable;
        // any other background keeps its own look.
        if (background is GradientDrawable) {
            background.setColor(theme.borderColor)
            background.setStroke(
                Controller.getAppContext().resources.getDimensionPixelOffset(DimenResources.gap_stroke_width),
                theme.secondaryBorderColor
            )
        }
        timeView.setTextColor(theme.dayPadding)
        durationView.setTextColor(theme.dayMargin)
        countView.setTextColor(theme.dayCornerRadius)
        titleView.setTextColor(theme.indicatorPadding)
    }

    init {
        // Registered once per holder, but it reads item at click time, so it acts on the most
        // recent bind.
        itemView.setOnClickListener {
            item?.let {
                analyticsTrackUseCase.trackEvent(GapActionEvent(it, durationText))
            }
            // Navigation runs even when no item has been bound yet; the URI is then built from a
            // null model.
            ActionRouter.routeDefault(Nav(buildSessionUri(item)))
        }
    }

    /** Builds a URI to navigate to the session list for the gap's time range. */
    private fun buildSessionUri(viewModel: ScheduleGapViewModel?): Uri {
        // Both ends keep their zone offset in ISO form. With a null model, both values are null.
        val timeStart = viewModel?.timeStart?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        val timeStop = viewModel?.timeStop?.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        return Uri.Builder()
            .path("/sessions")
            .appendQueryParameter("title", semantics.agendaGapFilteredListTitle)
            .appendQueryParameter("time_start", timeStart)
            .appendQueryParameter("time_stop", timeStop)
            .build()
    }

    /**
     * Returns a localized quantity string for the session count.
     * Returns empty string if count is 0.
     */
    private fun getSessionCountText(count: Int): String {
        // Zero sessions yields an empty string, which bindSessionCount turns into null text. For
        // any other count, for example 3, the count is passed both as the plural selector and as
        // the format argument.
        return when (count) {
            0 -> ""
            else -> Controller.getAppContext().resources.getQuantityString(
                PluralResources.session_count,
                count,
                count
            )
        }
    }

    /**
     * Formats the duration between two times as a localized string using plural resources.
     */
    private fun formatDuration(time: ZonedDateTime, time1: ZonedDateTime): String {
        // Both values are truncated totals: hr counts whole hours and mn counts total minutes. For
        // a 90-minute gap, hr is 1 and mn is 90.
        val hr = ChronoUnit.HOURS.between(time, time1).toInt()
        val mn = ChronoUnit.MINUTES.between(time, time1).toInt()

        val hrStr = Controller.getAppContext().resources.getQuantityString(PluralResources.hours, hr, hr)

        // Whole-hour gaps show hours only, so 120 minutes gives hr 2 and just the hours string. A
        // zero-length gap also lands here, with hr 0.
        if (mn == 60 || mn % 60 == 0) {
            return Controller.getAppContext().getString(StringResources.gap_duration, hrStr)
        } else if (mn < 60) {
            val mnStr = Controller.getAppContext().resources.getQuantityString(
                PluralResources.minutes,
                mn,
                mn
            )
            return Controller.getAppContext().getString(StringResources.gap_duration, mnStr)
        } else if (mn > 60) {
            val newMn = mn % 60
            val mnStr = Controller.getAppContext().resources.getQuantityString(
                PluralResources.minutes,
                newMn,
                newMn
            )
            return Controller.getAppContext().getString(StringResources.gap_duration_hours_minutes, hrStr, mnStr)
        }

        return ""
    }

    /** Formats and displays the gap's time range asynchronously. */
    private fun setGapTime(viewModel: ScheduleGapViewModel) {
        // Clearing the text first stops a reused row from showing the previous item's time while
        // the new one is being formatted.
        timeView.text = null
        timeView.contentDescription = null
        // Cancelling the older job keeps a slower, earlier format from overwriting this item's
        // time.
        currentJob?.cancel()
        currentJob = backgroundScope.launch {
            val (display, accessibility) =
                dateFormatter.formatTimeRange(viewModel.timeStart, viewModel.timeStop)
            // Views are touched only on the main dispatcher, while the formatting itself stays on
            // backgroundScope.
            withContext(Dispatchers.Main) {
                timeView.text = display
                timeView.contentDescription = accessibility
            }
        }
    }

    /** Displays the gap duration, or clears the text if it is empty. */
    protected open fun bindDuration(item: ScheduleGapViewModel) {
        // An empty result becomes null, so both the view and durationText are cleared rather than
        // set to an empty string.
        val duration = formatDuration(item.timeStart, item.timeStop).takeIf { it.isNotEmpty() }
        durationText = duration
        durationView.text = duration
    }

    /** Displays the session count text, or clears the text if it is empty. */
    protected open fun bindSessionCount(item: ScheduleGapViewModel) {
        countView.text = getSessionCountText(item.sessionCount).takeIf { it.isNotEmpty() }
    }
}
