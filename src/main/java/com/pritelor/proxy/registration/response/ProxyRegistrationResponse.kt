/*
 * Maps two registration replies: an update that returns one registration and a read that returns a
 * list, each nullable alongside msg and error_code.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.Json

/**
 * Reply of a registration update; "data" holds the registration as the proxy now has it.
 */
data class ProxyRegistrationResponse(
    val msg: String?,
    @Json(name = "error_code") val errorCode: Int?,
    @Json(name = "data") val registration: ProxyRegistration?,
)

/**
 * Reply of a registrations read: every registration of the attendee.
 */
data class ProxyRegistrationGetResponse(
    val msg: String?,
    @Json(name = "error_code") val errorCode: Int?,
    val data: Data?,
) {
    /**
     * The list sits one level down, under data.registrations.
     */
    data class Data(
        val registrations: List<ProxyRegistration>?,
    )
}
