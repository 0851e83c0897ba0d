/*
 * Shows the header row for an untimed schedule item. bind clears the title and accessibility text,
 * then formats the item's time on the supplied background scope and writes both strings back on
 * the main thread. applyTheme recolours the background gradient and the title text from the style.
 * It needs to run only once per holder. The bindJob field keeps at most one formatting job running
 * per holder.
 */
package app.agenda.ui

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.schedule.IdResources
import app.schedule.model.UntimedScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import veltaria.ScheduleStyle
import viewutil.ViewUtils

internal open class SectionViewHolder(
    itemView: View,
    protected open val dateFormatter: DateFormatter,
    protected open val backgroundScope: CoroutineScope,
    protected open val theme: ScheduleStyle
) : ScheduleViewHolder<UntimedScheduleItem>(itemView) {
    protected open val sectionLayout: FrameLayout = itemView.findViewById(IdResources.fl_section)
    protected open val titleView: TextView = itemView.findViewById(IdResources.tv_section_title)
    private var bindJob: Job? = null

    fun applyTheme() {
        (sectionLayout.background as? GradientDrawable)?.let { gradient ->
            gradient.setColors(
                intArrayOf(
                    theme.headerPadding,
                    theme.headerMargin
                )
            )
            ViewUtils.applyGradientAngle(gradient, theme.gradientAngle)
        }
        titleView.setTextColor(theme.sectionHeaderColor)
    }

    override fun bind(item: UntimedScheduleItem) {
        // Clearing these first stops a recycled holder from showing the previous item's title
        // while the new one is being formatted.
        titleView.text = null
        titleView.contentDescription = null

        // Cancelling the earlier job stops a slow format for an older item from overwriting this
        // item's title after the holder is rebound.
        bindJob?.cancel()
        bindJob = backgroundScope.launch {
            // Labels are formatted in the background and applied on the main thread.
            val (formattedTitle, accessibleDateTitle) = dateFormatter.formatSingleTime(item.time)
            withContext(Dispatchers.Main) {
                titleView.text = formattedTitle
                titleView.contentDescription = accessibleDateTitle
            }
        }
    }
}
