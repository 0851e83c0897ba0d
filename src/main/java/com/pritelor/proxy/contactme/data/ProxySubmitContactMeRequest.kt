/*
 * Nests the contact details under a top-level data object.
 */
package com.pritelor.proxy.contactme.data

import com.squareup.moshi.Json

/**
 * Body of a contact-me submission.
 */
data class ProxySubmitContactMeRequest(
    val data: ProxyContactMeData,
)

data class ProxyContactMeData(
    @Json(name = "object_id") val objectId: String,
    val phone: String,
    val interest: ContactMeInterestData,
)

/**
 * A null email is left out when written by a Moshi that does not serialize nulls, giving an empty
 * interest object.
 */
data class ContactMeInterestData(
    val email: String?,
)

/**
 * Reply of a contact-me submission; status is "Success" when it was taken.
 */
data class ProxySubmitContactMeResponse(
    val msg: String?,
    val status: String?,
)
