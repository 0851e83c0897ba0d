/*
 * Wraps a Discover screen payload in data together with a msg string.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverApiResponse(
    val msg: String,
    val data: DiscoverApiScreen,
)
