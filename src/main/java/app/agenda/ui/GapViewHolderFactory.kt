/*
 * Builds gap rows for the schedule list and advertises DefaultScheduleGapViewModel as its only
 * model class. createViewHolder inflates the gap layout and wraps it in a GapViewHolder. The
 * holder gets the factory's semantics, style and tracker, plus the formatter and scope passed to
 * each call. The theme is applied before the holder is returned.
 */
package app.agenda.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.view.ActionViewFactory
import app.action.Action
import app.analytics.EventTracker
import app.schedule.LayoutResources
import app.schedule.model.DefaultScheduleGapViewModel
import app.schedule.model.ScheduleItem
import app.semantics.ScheduleSemantics
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import veltaria.ScheduleStyle

class GapViewHolderFactory(
    private val semantics: ScheduleSemantics,
    private val theme: ScheduleStyle,
    private val analyticsTrackUseCase: EventTracker
) :
    ScheduleViewHolderFactory {
    private val viewTypes: List<KClass<DefaultScheduleGapViewModel>> =
        listOf(DefaultScheduleGapViewModel::class)

    override val viewModelClasses: List<KClass<DefaultScheduleGapViewModel>> get() = viewTypes

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: DateFormatter,
        actionViewRecycler: ActionViewFactory,
        onAction: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem> {
        // attachToRoot is false because the list attaches the row itself; parent supplies only the
        // context and layout params.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(LayoutResources.item_gap, parent, false)
        val viewHolder = GapViewHolder(
            itemView,
            dateFormatter,
            backgroundScope,
            analyticsTrackUseCase,
            semantics,
            theme
        )
        // The theme is applied once here rather than in bind, since its colors come from the
        // factory's fixed style.
        viewHolder.applyTheme()
        return viewHolder
    }
}
