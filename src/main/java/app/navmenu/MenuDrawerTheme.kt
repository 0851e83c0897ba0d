/*
 * Reads the side menu's colours, text sizes, uppercase flags, divider and hide-image flag from
 * Theme once, at construction. It stores them in read-only fields that the adapters bind with.
 */
package app.navmenu

import android.content.Context
import android.graphics.drawable.Drawable
import app.content.Theme
import app.resources.BooleanResources
import app.resources.DimenIds
import app.resources.IntegerResources
import app.resources.ResourceIdsOne

class MenuDrawerTheme(context: Context) {
    val divider: Drawable?
    val textColor: Int
    val textSize: Float
    val isTextUppercase: Boolean
    val headerTextColor: Int
    val headerTextSize: Float
    val isHeaderTextUppercase: Boolean
    val isHideImage: Boolean

    init {
        this.textColor = Theme.getColor(context, ResourceIdsOne.menuTextColor)
        this.textSize = Theme.getDimenOrResource("menudrawer_textSize", DimenIds.menuTextSize)

        // Uppercase is on only when the value is exactly 1. Zero, 2 or any other number leaves
        // text as typed.
        isTextUppercase = Theme.getIntOrResource("menudrawer_textUppercase",
                IntegerResources.menuTextUppercase) == 1

        this.headerTextColor = Theme.getColor(context, ResourceIdsOne.menuHeaderTextColor)
        this.headerTextSize = Theme.getDimenOrResource("menudrawer_header_textSize",
                DimenIds.menuHeaderTextSize)

        // Same rule as the item text: only 1 turns header uppercase on.
        isHeaderTextUppercase = (Theme.getIntOrResource("menudrawer_header_textUppercase",
                IntegerResources.menuHeaderTextUppercase) == 1)

        // May be null, in which case NavMenuView adds no divider decoration to either list.
        this.divider = Theme.DrawableLookup.of(context).withResId(ResourceIdsOne.menuDivider).build()

        // Start custom settings for side menu
        isHideImage = Theme.getFlag("side_menu_hide_image", context.getResources().getBoolean(BooleanResources.sideMenuHideImage))
    }
}
