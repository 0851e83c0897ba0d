package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonClass

/**
 * All four fields are required when parsed.
 */
@JsonClass(generateAdapter = true)
data class DiscoverApiError(
    val title: String,
    val code: String,
    val status: Int,
    val detail: String,
)
