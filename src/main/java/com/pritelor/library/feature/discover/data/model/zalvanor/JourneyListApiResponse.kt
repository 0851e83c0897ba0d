/*
 * Moshi body of the activities reply (JourneyApi.getActivities); a missing "data" array becomes an
 * empty list, and a missing "msg" stays null.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JourneyListApiResponse(
    @Json(name = "msg")
    val message: String? = null,
    @Json(name = "data")
    val activitiesList: List<JourneyActivityApiResponse> = listOf()
)
