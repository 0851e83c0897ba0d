/*
 * A paging adapter that turns Item pages into rows built by a CellFactory, with one view type per
 * Item.ItemType ordinal. getItemViewType emits the ordinal, and onCreateViewHolder maps it back to
 * the enum to create the cell. onBindViewHolder binds loaded items and leaves null placeholders
 * untouched.
 */
package match.list

import android.app.Activity
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.item.Item
import com.pritelor.library.feature.recommendations.screen.view.cells.CellFactory
import com.pritelor.library.feature.recommendations.screen.view.cells.MatchCell

open class MatchAdapter(
    private val activity: Activity,
    private val matchViewFactory: CellFactory
) : PagingDataAdapter<Item, MatchAdapter.MatchViewHolder>(MatchDiffCallback) {

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        val match = getItem(position)
        if (match == null) {
            holder.bindEmpty()
        } else {
            holder.bind(match)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        // viewType is an ItemType ordinal from getItemViewType, so a null placeholder yields 0 and
        // gets a cell for the first enum entry.
        val itemType = Item.ItemType.values()[viewType]
        return MatchViewHolder(activity, matchViewFactory.createCell(itemType))
    }

    class MatchViewHolder(
        private val activity: Activity,
        private val view: MatchCell
    ) : RecyclerView.ViewHolder(view) {
        fun bind(item: Item) {
            view.bind(activity, item)
            // Layout params are reset on every bind to full width and content height.
            view.layoutParams = AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT
            )
            view.tag = view.hashCode()
        }

        fun bindEmpty() {}
    }


    object MatchDiffCallback : DiffUtil.ItemCallback<Item>() {
        /**
         * Identity and content use the same comparison of key, itemType and category.
         */
        override fun areItemsTheSame(oldItem: Item, newItem: Item) =
            areContentsTheSame(oldItem, newItem)

        override fun areContentsTheSame(oldItem: Item, newItem: Item) =
            oldItem.key == newItem.key && oldItem.itemType == newItem.itemType && oldItem.category == newItem.category
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.itemType?.ordinal ?: 0
    }

}
