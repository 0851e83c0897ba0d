/*
 * Declares one suspending call that submits favorite items and returns their response.
 */
package app.favs.api

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse

interface FavsProxyApi {

    suspend fun fetchFavorites(
            favs: List<ProxyFavsItem>): ProxyFavsResponse
}
