/*
 * Status payload sent as the status_sync body and returned under "data": a "data_version" plus one
 * entry per activity.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JourneyStatusDataApi(
    @Json(name = "data_version")
    val dataVersion: String? = null,
    val statuses: List<JourneyActivityStatusApi> = emptyList(),
)
