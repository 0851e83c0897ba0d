/*
 * Base view holder whose bind passes every item to the subclass's bindContent, run with the
 * binding as receiver.
 */
package app.today

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BaseViewHolder<VB: ViewBinding, T: IdentifiableItem>(
    protected val binding: VB,
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(item: IdentifiableItem) {
        binding.bindContent(item)
    }

    abstract fun VB.bindContent(item: IdentifiableItem)
}
