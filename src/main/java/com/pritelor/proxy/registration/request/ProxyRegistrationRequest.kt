/*
 * Registration request that carries an SSO id, an optional token and one object's id, type and
 * subtype; ssoId defaults to an empty string and ssoToken to null.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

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
        val subtype: String?
    )
}
