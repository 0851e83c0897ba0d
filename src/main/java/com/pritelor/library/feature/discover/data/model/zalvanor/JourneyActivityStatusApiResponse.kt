/*
 * Moshi body of the status_sync reply: an optional "msg" and a required "data" payload, without
 * which parsing fails.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JourneyActivityStatusApiResponse(
    @Json(name = "msg")
    val message: String? = null,
    @Json(name = "data")
    val data: JourneyStatusDataApi
)
