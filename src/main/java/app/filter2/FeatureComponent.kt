/*
 * Supplies the filter screen's pieces: its route path, fragment, menu binder, theme and row view
 * holder factory. The registry holder is fetched lazily from the product. The view model factory
 * is built lazily from that holder and a new FilterDataSource, so each is created at most once per
 * component instance. Subclasses can replace the product, registry holder, menu binder and theme.
 */
package app.filter2

import android.app.Activity
import android.content.Context
import android.view.Menu
import app.filter3.FilterMenuBinder
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import feature.Screen
import app.ui.theme.DefaultFilterStyle
import app.ui.theme.FilterStyle
import com.pritelor.core.model.ProductCore
import filter.registry.FilterRegistryHolder

open class FeatureComponent(protected open val product: ProductCore) : Screen {

    protected open val appComponent: FilterRegistryHolder by lazy {
        product.getComponent(FilterRegistryHolder::class.java)
    }

    internal val viewModelFactory: FilterViewModelFactory by lazy {
       FilterViewModelFactory(appComponent, FilterDataSource())
    }



    override val path: String
        get() = "/filters"

    override fun createFragment(): FilterFragment =
            FilterFragment()

    open fun createMenuController(menu: Menu, activity: Activity): FilterMenuBinder =
            FilterMenuBinder(menu, appComponent.filterRegistry, this, activity)


    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY

    override fun dispose() {
    }

    open fun createTheme(context: Context): FilterStyle {
        return DefaultFilterStyle(context)
    }

    companion object {
        const val MASK = 1 shl 3
    }
}
