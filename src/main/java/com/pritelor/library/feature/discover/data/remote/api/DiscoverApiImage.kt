/*
 * Holds an image's url, width and height, which the adapter requires together.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverApiImage(
    val url: String,
    val width: Int,
    val height: Int,
)
