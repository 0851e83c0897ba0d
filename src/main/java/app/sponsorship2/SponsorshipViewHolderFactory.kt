/*
 * Tells the schedule list that this factory handles SponsorshipViewModel items. For each one it
 * builds a SponsorshipViewHolder on a view inflated from item_sponsorship.
 */
package app.sponsorship2

import actions.view.ActionViewFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.Action
import app.agenda.ui.ScheduleTimeContext
import app.agenda.ui.ScheduleViewHolder
import app.agenda.ui.ScheduleViewHolderFactory
import app.schedule.R
import app.schedule.model.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import sponsorship.SponsorshipViewModel
import kotlin.reflect.KClass

class SponsorshipViewHolderFactory : ScheduleViewHolderFactory {
    override val viewModelClasses: List<KClass<out ScheduleItem>> = listOf(
        SponsorshipViewModel::class,
    )

    override fun createViewHolder(
        parent: ViewGroup,
        dateFormatter: ScheduleTimeContext,
        actionViewRecycler: ActionViewFactory,
        onAction: ((Action) -> Unit)?,
        backgroundScope: CoroutineScope,
    ): ScheduleViewHolder<out ScheduleItem> {
        // Inflating with attachToRoot false lets the parent supply layout params while leaving the
        // actual attaching to the caller.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sponsorship, parent, false)

        return SponsorshipViewHolder(view, backgroundScope)
    }
}
