/*
 * Maps route paths to row factories and gives each distinct factory a view type index, in the
 * order getViewType first meets it. createViewHolder turns that index back into its factory.
 */
package app.menudrawer

import android.view.LayoutInflater
import android.view.ViewGroup
import app.drawer.DrawerMenuElement
import app.drawer.DrawerMenuItem

/**
 * The drawer row factories by route path (each Screen registers its own at startup); a row whose
 * path has none is a [TabMenuItemVH].
 */
class MenuItemViewHolderRegistry {

    private val factories = HashMap<String, ViewHolderFactory>()
    private val viewTypes = ArrayList<ViewHolderFactory>()

    fun register(path: String, factory: ViewHolderFactory) {
        factories[path] = factory
    }

    fun getViewType(row: DrawerMenuElement): Int {
        val factory = (row as? DrawerMenuItem)?.let { factories[it.nav.path] } ?: TabMenuItemVH.FACTORY
        if (!viewTypes.contains(factory)) {
            viewTypes.add(factory)
        }
        // Example: if the first row uses the default factory it gets 0, and a registered factory
        // seen later gets 1.
        return viewTypes.indexOf(factory)
    }

    fun createViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder =
        viewTypes[viewType].create(LayoutInflater.from(parent.context), parent)
}
