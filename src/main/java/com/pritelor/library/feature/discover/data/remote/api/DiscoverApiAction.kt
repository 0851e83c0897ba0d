/*
 * Holds a title and link pair that Moshi maps from JSON.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverApiAction(
    val title: String,
    val link: String,
)
