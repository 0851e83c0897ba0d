/*
 * Request payload whose sso_id and sso_token strings default to empty, sent with the required
 * favourites list under the data key.
 */
package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsRequestBody(
    @Json(name = "sso_id") val ssoId: String = "",
    @Json(name = "sso_token") val ssoToken: String = "",
    @Json(name = "data") val favsList: List<ProxyFavsItem>
)
