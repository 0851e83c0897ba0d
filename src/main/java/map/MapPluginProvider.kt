/*
 * Exposes the list of MapPlugin instances that a map screen can consult.
 */
package map

interface MapPluginProvider {

    val plugins: List<MapPlugin>

}
