/*
 * Extension functions that bind one drawer menu item to a view holder: click routing, title text
 * and colour, and the icon. When the title or icon view is absent, that binding does nothing.
 */
package menudrawer

import android.view.View
import app.drawer.DrawerMenuItem
import app.menudrawer.MenuItemViewHolder
import app.navmenu.MenuDrawerTheme
import app.util.ActionRouter

/**
 * A tap on the row opens the item's route.
 */
fun MenuItemViewHolder.bindClick(menuItem: DrawerMenuItem) {
    itemView.setOnClickListener { ActionRouter.routeDefault(menuItem.nav) }
}

fun MenuItemViewHolder.bindTitle(title: String, theme: MenuDrawerTheme) {
    getTitleView()?.apply {
        // uppercase() ignores the device locale, so "agenda" becomes "AGENDA" everywhere.
        text = if (theme.isTextUppercase) title.uppercase() else title
        setTextColor(theme.textColor)
    }
}

/**
 * The icon is a drawable named in the menu configuration; none is shown when the theme hides
 * images or the name matches no drawable.
 */
fun MenuItemViewHolder.bindIcon(icon: String, hideImage: Boolean) {
    getIconView()?.apply {
        // getIdentifier returns 0 for a name with no drawable, the same value used when images are
        // hidden, so both cases hide the view.
        val id = if (hideImage) 0 else resources.getIdentifier(icon, "drawable", context.packageName)
        if (id != 0) setImageResource(id)
        visibility = if (id != 0) View.VISIBLE else View.GONE
    }
}
