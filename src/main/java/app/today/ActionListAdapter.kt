/*
 * Adapter for the Today list. Items are diffed off the main thread by id, then by equality. Each
 * item class maps to a view type: the three built-in carousel cards get -1, -2 and -3, and every
 * other class gets its position among transformerMap's keys. onCreateViewHolder turns that type
 * back into a holder, using the factory at the same position in transformerMap. Every holder
 * receives the shared view factory, the layout config and the onClick callback.
 */
package app.today

import actionlayout.ActionLayoutConfig
import actions.view.ActionViewFactory
import android.view.ViewGroup
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.viewbinding.ViewBinding
import kotlin.Function4

open class ActionListAdapter(
    private val actionViewRecycler: ActionViewFactory,
    private val actionLayoutConfig: ActionLayoutConfig,
    private val onClick: (ViewIntent) -> Unit,
    private val transformerMap: Map<
            Class<IdentifiableItem>,
            Function4<ViewGroup, ActionViewFactory, ActionLayoutConfig, (ViewIntent) -> Unit, BaseViewHolder<out ViewBinding, out IdentifiableItem>?>
            >,
) : ListAdapter<IdentifiableItem, BaseViewHolder<out ViewBinding, out IdentifiableItem>>(
    AsyncDifferConfig.Builder(object : DiffUtil.ItemCallback<IdentifiableItem>() {
        /**
         * Rows match by id, so a card whose fields change keeps its row and is rebound rather than
         * removed and re-inserted.
         */
        override fun areItemsTheSame(oldItem: IdentifiableItem, newItem: IdentifiableItem): Boolean =
            oldItem.id == newItem.id
        /**
         * Equality decides whether a matched row needs rebinding; for the data-class cards this
         * compares every property.
         */
        override fun areContentsTheSame(oldItem: IdentifiableItem, newItem: IdentifiableItem): Boolean =
            oldItem == newItem
    }).build()
) {

    override fun onCurrentListChanged(
        previousList: MutableList<IdentifiableItem>,
        currentList: MutableList<IdentifiableItem>,
    ) {
        // Example: previous [link card] and current [session card, link card] gives size 1, first
        // id LinkCardIdentity, size 2 > 1 and last id LinkCardIdentity, so every row redraws.
        // [link card] to [link card, session card] does not, because the last item is not the link
        // card.
        if (previousList.size == 1 &&
            previousList.first().id == LinkCardIdentity &&
            currentList.size > 1 &&
            currentList.last().id == LinkCardIdentity
        ) {
            // the link card was the only item and now trails a longer list: redraw every row
            notifyDataSetChanged()
        }
    }

    // Built-in cards use negative view types; transformer cards use their index in transformerMap
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BaseViewHolder<out ViewBinding, out IdentifiableItem> {
        return when (viewType) {
            -1 -> GenericCarouselViewHolder(parent, onClick)
            -2 -> SessionCarouselViewHolder(parent, actionViewRecycler, actionLayoutConfig, onClick)
            -3 -> TemporalCarouselViewHolder(parent, actionViewRecycler, actionLayoutConfig, onClick)
            else -> {
                // values and keys of one map iterate in the same order, so index n selects the
                // factory paired with the class found at key n in getItemViewType. A negative type
                // outside -1..-3, or an index past the end, yields null.
                val transformer = transformerMap.values.toList().getOrNull(viewType)
                // A factory that returns null also ends in the exception.
                transformer?.invoke(parent, actionViewRecycler, actionLayoutConfig, onClick)
                    ?: throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (val item = getItem(position)) {
            is GenericCarouselCard -> -1
            is SessionCarouselCardVM -> -2
            is TemporalCarouselCardVM -> -3
            else -> {
                // indexOf matches the exact runtime class, so an instance of a subclass of a
                // mapped class is not found and throws.
                val typeIndex = transformerMap.keys.indexOf(item::class.java)
                if (typeIndex > -1) typeIndex
                else throw IllegalArgumentException("Unknown item: ${item::class}")
            }
        }
    }

    override fun onBindViewHolder(
        holder: BaseViewHolder<out ViewBinding, out IdentifiableItem>,
        position: Int,
    ) {
        // bind accepts any IdentifiableItem; each holder's bindContent checks the item's type
        // itself.
        holder.bind(getItem(position))
    }

    companion object
}
