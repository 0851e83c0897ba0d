/*
 * Wires the drawer's main and pinned RecyclerViews each to its own NavMenuAdapter, with both
 * sharing one theme and holder registry. It displays whatever lists the presenter sends. Both
 * lists get a vertical LinearLayoutManager and an optional divider. The pinned list also gets a
 * themed background.
 */
package app.navmenu

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.Theme
import app.drawer.DrawerMenuElement
import app.resources.ResourceIds2
import app.resources.ResourceIdsOne
import app.base.BackHandler
import navigation.NavigationComponent

class NavMenuView(component: NavigationComponent, activity: Activity, leftDrawer: ViewGroup) : BackHandler {
    private val menuItemsList: RecyclerView
    private val pinnedItemsList: RecyclerView
    private var menuAdapter: NavMenuAdapter
    private var pinnedAdapter: NavMenuAdapter

    init {
        menuItemsList = leftDrawer.findViewById(ResourceIds2.rv_menu_items)
        pinnedItemsList = leftDrawer.findViewById(ResourceIds2.rv_pinned_menu_items)

        // The theme comes from createNavigator and the holder registry from sessionState. Both
        // adapters use the same instances.
        val theme = component.createNavigator(activity)

        menuAdapter = NavMenuAdapter(theme, component.sessionState)
        pinnedAdapter = NavMenuAdapter(theme, component.sessionState)

        menuItemsList.adapter = menuAdapter
        val menuLayoutManager = LinearLayoutManager(activity)
        menuLayoutManager.isSmoothScrollbarEnabled = true
        menuItemsList.layoutManager = menuLayoutManager

        pinnedItemsList.adapter = pinnedAdapter
        val pinnedLayoutManager = LinearLayoutManager(activity)
        pinnedLayoutManager.isSmoothScrollbarEnabled = true
        pinnedItemsList.layoutManager = pinnedLayoutManager


        // A null divider skips decoration entirely. Otherwise each list gets its own
        // DividerItemDecoration, oriented like its layout manager and drawing the same drawable.
        val divider = theme.divider
        if (divider != null) {
            val menuDividerItemDecoration = DividerItemDecoration(activity, menuLayoutManager.orientation)
            val pinnedDividerItemDecoration = DividerItemDecoration(activity, pinnedLayoutManager.orientation)
            menuDividerItemDecoration.setDrawable(divider)
            pinnedDividerItemDecoration.setDrawable(divider)

            menuItemsList.addItemDecoration(menuDividerItemDecoration)
            pinnedItemsList.addItemDecoration(pinnedDividerItemDecoration)
        }

        // Only the pinned list gets this background. The main list keeps whatever the layout gives
        // it.
        pinnedItemsList.background = Theme.DrawableLookup.of(activity)
                .withResId(ResourceIdsOne.pinnedBackground)
                .build()
    }

    fun clear() {

    }


    /**
     * The index is set before the items, so the notifyDataSetChanged inside setItems rebinds rows
     * with the new selection. The scroll then brings the selected row into view.
     */
    fun showMenuItems(items: List<DrawerMenuElement>, index: Int) {
        menuAdapter.setSelectedPosition(index)
        menuAdapter.setItems(items)
        menuItemsList.scrollToPosition(index)
    }

    /**
     * Same order as showMenuItems: index first, then items, then scroll, applied to the pinned
     * list.
     */
    fun showPinnedItems(items: List<DrawerMenuElement>, index: Int) {
        pinnedAdapter.setSelectedPosition(index)
        pinnedAdapter.setItems(items)
        pinnedItemsList.scrollToPosition(index)
    }
}
