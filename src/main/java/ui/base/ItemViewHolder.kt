package ui.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base [RecyclerView.ViewHolder] for implementing DiffAdapter items
 */
abstract class ItemViewHolder<VM>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Called with the item at this holder's position whenever it is bound.
     */
    abstract fun bind(vm: VM)
}
