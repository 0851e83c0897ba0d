/*
 * Binds one day item to its day-of-week and day-of-month labels and to the accessibility text of
 * the whole row, using DayLabelFormatter for all strings. The row is enabled only when the day has
 * sessions. setToday must be called before bind for the today styling and spoken text to apply;
 * while today is null no day matches. applyTheme sets the background and color state lists that
 * render the enabled, selected and today states.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.View
import app.schedule.IdResources
import app.schedule.model.EventDayViewModel
import veltaria.ScheduleStyle
import ui.base.ItemViewHolder
import java.time.ZonedDateTime

open class DayViewHolder(
    itemView: View,
    protected open val dateFormatter: DayLabelFormatter,
) : ItemViewHolder<EventDayViewModel>(itemView) {
    protected open val dayOfMonthView: TodayTextView = itemView.findViewById(IdResources.tv_day_of_month)
    protected open val dayOfWeekView: TodayTextView = itemView.findViewById(IdResources.tv_day_of_week)
    private var today: ZonedDateTime? = null

    override fun bind(item: EventDayViewModel) {
        itemView.isEnabled = item.hasSessions

        // ZonedDateTime equality compares date, time, offset and zone, so the item only counts as
        // today when its value equals the stored one exactly, not merely on the same calendar
        // date.
        val isToday = item.day == today
        val selectedMessage = when {
            // Selection is read at bind time only; a later change of selection updates this text
            // only when the holder is bound again.
            itemView.isSelected -> " - selected"
            else -> ""
        }

        dayOfWeekView.setToday(isToday)
        dayOfMonthView.setToday(isToday)

        dayOfWeekView.text = dateFormatter.formatDayOfWeek(item.day)
        dayOfWeekView.contentDescription = dateFormatter.formatDayOfWeek(item.day)

        dayOfMonthView.text = dateFormatter.formatDayOfMonth(item.day)
        dayOfMonthView.contentDescription = dateFormatter.formatDayOfMonth(item.day)

        // The row description is the full date, or the today variant, followed by " - selected"
        // when the row is selected.
        itemView.contentDescription = StringBuilder().run {
            append(when (isToday) {
                false -> dateFormatter.formatContentDescription(item.day)
                true -> dateFormatter.formatTodayContentDescription(item.day)
            })
            append(selectedMessage)
            toString()
        }
    }

    fun setToday(today: ZonedDateTime?) {
        this.today = today
    }

    fun applyTheme(theme: ScheduleStyle) {
        dayOfMonthView.background = theme.newIndicatorBackground
        dayOfWeekView.setTextColor(theme.daySelectorDayOfWeekColorStateList)
        dayOfMonthView.setTextColor(theme.daySelectorDayOfMonthColorStateList)
    }
}
