package map

import androidx.fragment.app.Fragment
import mapregion.MapRegion

/**
 * A plugin that adds functionality to the map fragment.
 */
interface MapPlugin {

    /**
     * Returns whether this plugin applies to the given region.
     */
    fun isAvailable(region: MapRegion): Boolean

    /**
     * Creates the plugin's fragment for the given region.
     */
    fun createFragment(region: MapRegion): Fragment

}
