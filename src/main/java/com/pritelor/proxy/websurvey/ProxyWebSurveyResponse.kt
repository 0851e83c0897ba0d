/*
 * Maps the web surveys reply: data holds a nullable list of surveys, each of which needs a title
 * and a url, with status optional.
 */
package com.pritelor.proxy.websurvey

import com.squareup.moshi.Json

/**
 * Reply of the web surveys call.
 */
data class ProxyWebSurveyResponse(
    val msg: String?,
    val data: Data?,
    @Json(name = "error_code") val errorCode: Int?,
) {
    data class Data(
        val surveys: List<Survey>?,
    )
}

/**
 * One web survey; status is "completed" once the attendee has answered it.
 */
data class Survey(
    val title: String,
    val status: String?,
    val url: String,
)
