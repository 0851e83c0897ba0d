/*
 * Maps the auth reply's JSON, renaming error_code, user_id and user_token to camelCase fields.
 */
package com.pritelor.proxy.auth.data.response

import com.squareup.moshi.Json

/**
 * Reply of the proxy's auth call; data is missing when the login is refused.
 */
data class ProxyAuthResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?,
) {
    /**
     * Both fields are nullable, so a present data can still lack the user id or the token.
     */
    data class Data(
        @Json(name = "user_id") val userId: String?,
        @Json(name = "user_token") val userToken: String?,
    )
}
