package mapregion

import io.reactivex.Single as z_2

/**
 * Looks up a single map region by its serial number.
 */
interface MapRegionProvider {
    fun getMapRegion(serial: Long): z_2<MapRegion?>?
}
