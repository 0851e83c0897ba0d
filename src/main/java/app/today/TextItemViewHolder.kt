/*
 * Shows a TodayListEmptyVM's title in a single text row. TextItemFactory declares TodayListEmptyVM
 * as the only item class it handles and builds a TextItemViewHolder for each request.
 */
package app.today

import actions.view.ActionViewFactory
import android.view.LayoutInflater
import android.view.ViewGroup
import app.action.Action
import app.agenda.ui.ScheduleTimeContext
import app.agenda.ui.ScheduleViewHolder
import app.agenda.ui.ScheduleViewHolderFactory
import app.schedule.model.ScheduleItem
import binding.TextViewBinding
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineScope

class TextItemViewHolder(
    parent: ViewGroup,
    private val binding: TextViewBinding = TextViewBinding.inflate(
        LayoutInflater.from(parent.context),
        parent,
        false
    )
) : ScheduleViewHolder<TodayListEmptyVM>(binding.root) {
    override fun bind(item: TodayListEmptyVM) {
        binding.textView.text = item.title
    }

    class TextItemFactory : ScheduleViewHolderFactory {
        private val itemTypes = listOf(TodayListEmptyVM::class)

        /**
         * The getter returns the same single-entry list on every call.
         */
        override val viewModelClasses: List<KClass<out ScheduleItem>> get() {
            return itemTypes
        }

        /**
         * Only parent is used. The formatter, action view factory, action callback and scope go
         * unused, because the row shows just text.
         */
        override fun createViewHolder(
            parent: ViewGroup,
            dateFormatter: ScheduleTimeContext,
            actionViewRecycler: ActionViewFactory,
            onAction: ((Action) -> Unit)?,
            backgroundScope: CoroutineScope
        ): ScheduleViewHolder<out ScheduleItem> {
            return TextItemViewHolder(parent)
        }
    }
}
