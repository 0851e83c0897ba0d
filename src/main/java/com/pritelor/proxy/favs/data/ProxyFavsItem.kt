package com.pritelor.proxy.favs.data

import com.squareup.moshi.Json

/**
 * One favourite as the proxy sends and receives it; status is only set in replies. Read by the
 * reflective Kotlin adapter of the proxy's Moshi (ProxyApiServiceProvider).
 */
data class ProxyFavsItem(
    @Json(name = "object_id") val originalSerial: String,
    @Json(name = "generated_at") val generatedAt: String,
    @Json(name = "type") val shortType: String,
    @Json(name = "subtype") val displayType: String?,
    @Json(name = "active") val active: String,
    @Json(name = "status") val status: Int?,
)
