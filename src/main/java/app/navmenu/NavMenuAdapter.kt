/*
 * Adapts one list of drawer entries to a RecyclerView. The registry picks each row's view type and
 * creates its holder, and every bound holder gets the shared theme. Selection is a single
 * position, with -1 meaning none. It only marks a row selected when that row is bound.
 */
package app.navmenu

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.menudrawer.MenuItemViewHolder
import app.menudrawer.MenuItemViewHolderRegistry
import app.drawer.DrawerMenuElement

class NavMenuAdapter(
        private val theme: MenuDrawerTheme,
        private val factory: MenuItemViewHolderRegistry
) : RecyclerView.Adapter<MenuItemViewHolder>() {

    private var items: List<DrawerMenuElement>
    /**
     * The 0 here is overwritten with -1 in init, so no row is selected until setSelectedPosition
     * is called.
     */
    private var selectedPosition: Int = 0
    init {
        this.items = emptyList()
        this.selectedPosition = -1
    }

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], theme)
        holder.itemView.setSelected(position == selectedPosition)
    }

    /**
     * Drops the listener, clickability and tag, so a reused holder carries nothing from its
     * previous row.
     */
    override fun onViewRecycled(holder: MenuItemViewHolder) {
        super.onViewRecycled(holder)
        holder.unbind()
        holder.itemView.setOnClickListener(null)
        holder.itemView.isClickable = false
        holder.itemView.setTag(null)
    }

    fun setItems(value: List<DrawerMenuElement>) {
        this.items = value
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        return factory.createViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Sends no change notification. The value takes effect at the next bind, which is why
     * NavMenuView calls it just before setItems.
     */
    fun setSelectedPosition(value: Int) {
        this.selectedPosition = value
    }

    override fun getItemViewType(position: Int): Int {
        return factory.getViewType(items[position])
    }

}
