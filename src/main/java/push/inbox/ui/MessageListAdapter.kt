/*
 * Shows inbox messages in a `RecyclerView` through a diff-based adapter. Every row is built from
 * the same inflated layout and binds through `MessageViewHolder`. The formatter and theme passed
 * in are shared by all rows. Updates are diffed with `MessageDiffCallback`, so only changed rows
 * rebind.
 */
package push.inbox.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import ui.base.DiffAdapter
import inbox2.MessageViewModel
import app.resources.ResourceIds
import app.resources2.ValueProvider

open class MessageListAdapter(
        protected open val sentTimeFormatter: TimeFormatter,
        protected open val theme: ValueProvider
) : DiffAdapter<MessageViewModel>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
        // `attachToRoot` is false because the `RecyclerView` attaches the row itself.
        val view = LayoutInflater.from(parent.context)
                .inflate(ResourceIds.push_inbox_item, parent, false)
        return MessageViewHolder(
                view,
                sentTimeFormatter,
                theme
        )
    }

    override fun createDiffCallback(
            oldList: List<MessageViewModel>,
            newList: List<MessageViewModel>
    ): DiffUtil.Callback = MessageDiffCallback(oldList, newList)

    protected open class MessageDiffCallback(
            oldList: List<MessageViewModel>,
            newList: List<MessageViewModel>
    ) : DiffAdapter.DiffCallback<MessageViewModel>(oldList, newList) {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows count as the same message when their `id` matches, so a changed message
            // animates in place instead of being removed and reinserted.
            return oldItems[oldItemPosition].id == newItems[newItemPosition].id
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Relies on `MessageViewModel.equals`; when it reports a difference, the row rebinds.
            return oldItems[oldItemPosition] == newItems[newItemPosition]
        }
    }
}
