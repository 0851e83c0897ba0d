/*
 * Response carrying a message string, the required favourites list under data, and an optional
 * nullable error_code.
 */
package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ProxyFavsResponse(
    val msg: String,
    @Json(name = "data") val favsList: List<ProxyFavsItem>,
    @Json(name = "error_code") val errorCode: Int?
)
