/*
 * Holds an action's title and link from JSON; a missing key leaves that field null.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ActivityActionApiResponse(
    val title: String? = null,
    val link: String? = null
)
