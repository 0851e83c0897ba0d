/*
 * Binds a surveys row in the drawer menu. Click, title and icon come from the shared menu helpers,
 * and the row's options get a default target when none is set. That default comes from the app
 * info of the product's AppInfoProvider component.
 */
package app.survey3

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import app.resources.R
import app.menudrawer.MenuItemViewHolder
import menudrawer.bindClick
import menudrawer.bindIcon
import menudrawer.bindTitle
import app.drawer.DrawerMenuElement
import app.drawer.DrawerMenuItem
import app.navmenu.MenuDrawerTheme
import org.json.JSONObject

internal class SurveysMenuItemViewHolder(
    itemView: View,
    private val product: ProductCore,
) : MenuItemViewHolder(itemView) {

    private val tag = "SurveysMenuItemVH"

    private val icon: ImageView = itemView.findViewById<View>(R.id.image) as ImageView
    private val title: TextView = itemView.findViewById<View>(R.id.title) as TextView

    override fun getIconView(): ImageView? = icon

    override fun getTitleView(): TextView? = title

    override fun bind(menuItem: DrawerMenuElement, theme: MenuDrawerTheme) {
        // Elements that are not DrawerMenuItem are left unbound.
        if (menuItem is DrawerMenuItem) {
            bindClick(menuItem)
            bindTitle(menuItem.title, theme)
            bindIcon(menuItem.icon, theme.isHideImage)

            // Without a target, the menu item points at the default event.
            if (menuItem.options.optString("obj_types") == "" &&
                menuItem.options.optString("id") == ""
            ) {
                // Reached when both keys are missing or empty, since optString gives an empty
                // string for a missing key.
                val appInfoProvider =
                    product.getComponent(AppInfoProvider::class.java)

                val id = JSONObject()
                id.put("obj_types", "event")
                id.put("id", appInfoProvider.buildAppInfo().defaultEventCode)
                // Writes both keys into the item's own options object in place. Later binds of the
                // same item then find a target and skip this block.
                id.keys().forEach { menuItem.options.put(it, id.get(it)) }
            }
        }
    }
}
