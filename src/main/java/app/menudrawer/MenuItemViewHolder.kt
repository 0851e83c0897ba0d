/*
 * Base for drawer menu rows: subclasses bind an element with the theme, may expose icon and title
 * views (there are none by default), and may release state in unbind.
 */
package app.menudrawer

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.drawer.DrawerMenuElement
import app.navmenu.MenuDrawerTheme

/**
 * A row of the drawer menu.
 */
abstract class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun getIconView(): ImageView? = null

    open fun getTitleView(): TextView? = null

    abstract fun bind(menuItem: DrawerMenuElement, theme: MenuDrawerTheme)

    open fun unbind() {
    }
}
