/*
 * Binds a plain text drawer row. Headers take the header color and uppercase setting; items take
 * the normal ones plus a click that routes to their nav. The companion creates the row from the
 * platform's simple list item layout.
 */
package app.menudrawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.drawer.DrawerMenuElement
import app.drawer.DrawerMenuEntry
import app.drawer.DrawerMenuItem
import app.navmenu.MenuDrawerTheme
import app.util.ActionRouter

/**
 * The plain drawer row: the title, in the menu theme's text style; a tap opens the item's route.
 */
class TabMenuItemVH(itemView: View) : MenuItemViewHolder(itemView) {

    /**
     * The inflated layout's root is itself a TextView, so the cast holds for views made by
     * FACTORY.
     */
    override fun getTitleView(): TextView = itemView as TextView

    override fun bind(menuItem: DrawerMenuElement, theme: MenuDrawerTheme) {
        val title = getTitleView()
        title.setTextColor(if (menuItem is DrawerMenuEntry) theme.headerTextColor else theme.textColor)
        when (menuItem) {
            is DrawerMenuItem -> {
                title.text = if (theme.isTextUppercase) menuItem.title.uppercase() else menuItem.title
                itemView.setOnClickListener { ActionRouter.routeDefault(menuItem.nav) }
            }
            is DrawerMenuEntry -> title.text = if (theme.isHeaderTextUppercase) menuItem.title.uppercase() else menuItem.title
        }
    }

    interface Factory : ViewHolderFactory

    /**
     * The companion is itself the factory, so FACTORY is one shared instance that the registry can
     * find again by equality.
     */
    companion object : Factory {
        @JvmField
        val FACTORY: Factory = this

        override fun create(inflater: LayoutInflater, parent: ViewGroup?): MenuItemViewHolder =
            TabMenuItemVH(inflater.inflate(android.R.layout.simple_list_item_1, parent, false))
    }
}
