/*
 * Builds view holders for the ScheduleItem classes it lists, given the adapter's shared time
 * context, action view factory, click listener and background scope.
 */
package app.agenda.ui

import actions.view.ActionViewFactory
import android.view.ViewGroup
import app.action.Action
import app.schedule.model.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

interface ScheduleViewHolderFactory {
    val viewModelClasses: List<KClass<out ScheduleItem>>
    fun createViewHolder(
        parent: ViewGroup,
        timeContext: ScheduleTimeContext,
        actionViewRecycler: ActionViewFactory,
        clickListener: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope
    ): ScheduleViewHolder<out ScheduleItem>
}
