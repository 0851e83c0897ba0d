/*
 * Holds one journey activity read from JSON: id and title are required, the other fields default
 * to null when absent, and @Json maps the snake_case keys.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JourneyActivityApiResponse(
    val id: String,
    val title: String,
    val subtitle: String? = null,
    @Json(name = "sort_order") val sortOrder: Int? = null,
    @Json(name = "start_time") val startTime: String? = null,
    @Json(name = "stop_time") val stopTime: String? = null,
    val description: String? = null,
    @Json(name = "picture_url") val pictureUrl: String? = null,
    val action: ActivityActionApiResponse? = null,
)
