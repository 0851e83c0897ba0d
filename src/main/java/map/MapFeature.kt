/*
 * Registers a screen at path "/map", shown through a VenueHostFragment with a tab menu item, and
 * builds its region repository and plugin registry lazily, once per instance.
 */
package map

import androidx.fragment.app.Fragment
import app.menudrawer.TabMenuItemVH
import app.menudrawer.ViewHolderFactory
import app.ui2.VenueHostFragment
import mapregion.MapRegionProvider
import mapregion.MapRegionRepository

class MapFeature : MapComponent {

    override val path: String
        get() = "/map"

    override fun initialize() = Unit

    /**
     * Returns a new fragment on each call.
     */
    override fun createFragment(): Fragment {
        return VenueHostFragment()
    }

    override val viewHolderFactory: ViewHolderFactory
        get() = TabMenuItemVH.FACTORY

    override val mapStore: MapRegionProvider by lazy {
        MapRegionRepository()
    }

    override val pluginProvider: MapPluginProvider by lazy {
        MapPluginRegistry()
    }
}
