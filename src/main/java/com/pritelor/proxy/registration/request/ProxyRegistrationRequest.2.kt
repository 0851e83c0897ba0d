package com.pritelor.proxy.registration.request

import ct.Json
import ct.JsonClass

/**
 * Only sso_id and sso_token have defaults, so a body may omit them; data has none and must always
 * be present.
 */
@JsonClass(generateAdapter = true)
data class ProxyRegistrationRequest(
    @Json(name = "sso_id")
    val ssoId: String = "",
    @Json(name = "sso_token")
    val ssoToken: String? = null,
    val data: Data
) {
    @JsonClass(generateAdapter = true)
    data class Data(
        @Json(name = "object_id")
        val objectId: String,
        val type: String?,
        val subtype: String?,
    )
}
