/*
 * Creates list rows for default empty schedule days: viewModelClasses names the one item type
 * handled, and createViewHolder inflates the empty-day layout and wraps it in a holder.
 */
package app.agenda.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.view.ActionViewFactory
import app.action.Action
import app.schedule.R
import app.schedule.model.DefaultScheduleEmptyDayViewModel
import app.schedule.model.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

internal class EmptyDayViewHolderFactory : ScheduleViewHolderFactory {
    override val viewModelClasses: List<KClass<DefaultScheduleEmptyDayViewModel>> = listOf(DefaultScheduleEmptyDayViewModel::class)

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewFactory,
        onClick: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // attachToRoot is false so the list adds the view itself; parent is passed so its layout
        // params resolve correctly.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_schedule_empty_day, parent, false)
        return EmptyDayViewHolder(view)
    }
}
