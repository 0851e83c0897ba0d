/*
 * Moshi codegen JSON shape of one activity's status, read from the "activity_id" and "status"
 * keys.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JourneyActivityStatusApi(
    @Json(name = "activity_id")
    val activityId: String,
    val status: String
)
