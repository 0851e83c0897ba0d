/*
 * Binds a TodayListSection row. The title is set at once, while the time label and its content
 * description are formatted on backgroundScope and written back on the main dispatcher.
 * TodayListSectionFactory registers the holder for TodayListSection items and builds it from
 * parent, formatter and scope only.
 */
package app.today

import android.view.LayoutInflater
import android.view.ViewGroup
import actions.view.ActionViewFactory
import app.action.Action
import app.agenda.ui.ScheduleTimeContext
import app.agenda.ui.ScheduleViewHolder
import app.agenda.ui.ScheduleViewHolderFactory
import app.schedule.model.ScheduleItem
import binding.TodayListSectionBinding
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TodayListSectionVH(
    parent: ViewGroup,
    private val dateFormatter: ScheduleTimeContext,
    private val backgroundScope: CoroutineScope,
    private val binding: TodayListSectionBinding = TodayListSectionBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : ScheduleViewHolder<TodayListSection>(binding.root) {
    /**
     * The in-flight formatting job, kept so that a rebind can cancel it.
     */
    private var job: Job? = null

    override fun bind(item: TodayListSection) {
        binding.title.text = item.title
        // Clears the old time first, so a recycled row does not show the previous item's label
        // while the new one is being formatted.
        binding.time.text = null
        binding.time.contentDescription = null
        // Cancelling before relaunching keeps an earlier, slower job from writing its time over
        // this item's time after the holder is reused.
        job?.cancel()
        job = backgroundScope.launch {
            val (timeLabel, contentDescription) = dateFormatter.formatSingleTime(item.time)
            withContext(Dispatchers.Main) {
                binding.time.text = timeLabel
                binding.time.contentDescription = contentDescription
            }
        }
    }

    class TodayListSectionFactory : ScheduleViewHolderFactory {
        override val viewModelClasses: List<KClass<out ScheduleItem>> =
            listOf(TodayListSection::class)

        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: ScheduleTimeContext,
            actionViewRecycler: ActionViewFactory,
            onAction: ((Action) -> Unit)?,
            backgroundScope: CoroutineScope
        ): ScheduleViewHolder<out ScheduleItem> {
            // actionViewRecycler and onAction are not passed on; this row takes no actions.
            return TodayListSectionVH(parent, dateFormatter, backgroundScope)
        }
    }

}
