/*
 * Binds a drawer menu item's click and title, and shows a numeric badge through a separate call;
 * bind itself never touches the badge.
 */
package app.menudrawer

import android.view.View
import android.widget.TextView
import app.drawer.DrawerMenuElement
import app.drawer.DrawerMenuItem
import app.navmenu.MenuDrawerTheme
import app.resources.R
import menudrawer.bindClick
import menudrawer.bindTitle

/**
 * A drawer row with a count badge after its title (e.g. the unread push messages): the layout holds
 * a TextView @id/title and a TextView @id/badge; the badge is hidden while the count is 0.
 */
open class BadgedMenuItemViewHolder(itemView: View) : MenuItemViewHolder(itemView) {

    /**
     * Looked up once at construction; a layout without the badge id leaves this null, and
     * emitBadgeCount then does nothing.
     */
    protected open val badgeView: TextView? = itemView.findViewById(R.id.badge)

    override fun getTitleView(): TextView? = itemView.findViewById(R.id.title)

    override fun bind(menuItem: DrawerMenuElement, theme: MenuDrawerTheme) {
        // Only DrawerMenuItem rows are bound; for other elements the view keeps whatever it
        // showed.
        if (menuItem is DrawerMenuItem) {
            bindClick(menuItem)
            bindTitle(menuItem.title, theme)
        }
    }

    open fun getLogTag(): String = "BadgedMenuItemVH"

    fun emitBadgeCount(count: Int) {
        badgeView?.apply {
            text = count.toString()
            // Example: a count of 3 shows "3", while 0 sets the text to "0" and hides the view.
            visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }
}
