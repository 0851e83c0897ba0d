/*
 * List row that shows an empty schedule day's title and subtitle, with both views found once when
 * the holder is made.
 */
package app.agenda.ui

import android.view.View
import android.widget.TextView
import app.schedule.R
import app.schedule.model.EmptyDayViewModel
import ui.base.ItemViewHolder

internal open class EmptyDayViewHolder(itemView: View) : ScheduleViewHolder<EmptyDayViewModel>(itemView) {
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_empty_day_title)
    protected open val subtitleView: TextView = itemView.findViewById(R.id.tv_empty_day_subtitle)

    /**
     * Sets both texts on each bind, so reused rows keep nothing stale.
     */
    override fun bind(item: EmptyDayViewModel) {
        titleView.text = item.title
        subtitleView.text = item.subtitle
    }
}
