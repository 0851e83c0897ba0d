/*
 * Holds plugins keyed by string and returns them as a new list, in insertion order, on each read.
 */
package map

class MapPluginRegistry : MapPluginProvider {

    private val pluginMap: MutableMap<String, MapPlugin> = mutableMapOf()

    override val plugins: List<MapPlugin>
        get() = pluginMap.values.toList()

}
