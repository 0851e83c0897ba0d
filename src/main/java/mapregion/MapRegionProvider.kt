/*
 * Looks up one map region by its serial, wrapped in a Single.
 */
package mapregion

import io.reactivex.Single

interface MapRegionProvider {
    fun getMapRegion(serial: Long): Single<MapRegion?>?
}
