package map

import feature.Screen
import mapregion.MapRegionProvider

/**
 * A screen component for displaying the map.
 */
interface MapComponent : Screen {

    /**
     * The [MapRegionProvider] used by the map.
     */
    val mapStore: MapRegionProvider

    /**
     * The [MapPluginProvider] that provides the map plugins.
     */
    val pluginProvider: MapPluginProvider

}
