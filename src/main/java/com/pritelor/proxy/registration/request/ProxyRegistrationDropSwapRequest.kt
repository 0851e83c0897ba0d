/*
 * Request body that names items to add and remove, sent with an SSO id and token; Moshi reads and
 * writes it through the generated adapters in this package.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Only ssoId and ssoToken have defaults (empty strings), so JSON without them still decodes, while
 * data must always be present.
 */
@JsonClass(generateAdapter = true)
data class ProxyRegistrationDropSwapRequest(
    @Json(name = "sso_id")
    val ssoId: String = "",
    @Json(name = "sso_token")
    val ssoToken: String? = "",
    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "add")
        val add: List<Item>,
        @Json(name = "remove")
        val remove: List<Item>
    )

    @JsonClass(generateAdapter = true)
    data class Item(
        @Json(name = "object_id")
        val objectId: String,
        val type: String?,
        val subtype: String?
    )
}
