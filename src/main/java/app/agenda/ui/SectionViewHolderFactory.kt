/*
 * Makes the header view holders for DaySectionViewModel and EmptyScheduleItem items.
 * createViewHolder inflates the section layout and passes the formatter, the scope and this
 * factory's style into a SectionViewHolder. It themes the holder once, at creation, because bind
 * does not reapply colours. The action view factory and the action callback are accepted but not
 * used.
 */
package app.agenda.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.Action
import actions.view.ActionViewFactory
import app.schedule.LayoutResources
import app.schedule.model.DaySectionViewModel
import app.schedule.model.EmptyScheduleItem
import app.schedule.model.ScheduleItem
import app.schedule.model.UntimedScheduleItem
import kotlinx.coroutines.CoroutineScope
import veltaria.ScheduleStyle
import kotlin.reflect.KClass

internal class SectionViewHolderFactory(private val theme: ScheduleStyle) : ScheduleViewHolderFactory {
    private val itemTypes: List<KClass<out UntimedScheduleItem>> =
        listOf(DaySectionViewModel::class, EmptyScheduleItem::class)

    /**
     * The getter returns the same two-class list on every read.
     */
    override val viewModelClasses: List<KClass<out UntimedScheduleItem>> get() = itemTypes

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewFactory,
        onAction: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with attachToRoot false takes layout params from the parent but leaves
        // attaching the view to the caller.
        val view = inflater.inflate(LayoutResources.item_schedule_section, parent, false)
        return SectionViewHolder(
            view, dateFormatter, backgroundScope, theme
        ).apply { applyTheme() }
    }
}
