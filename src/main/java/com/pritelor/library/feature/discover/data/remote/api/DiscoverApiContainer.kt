/*
 * Describes one discover container read by Moshi, where @Json names map snake_case keys such as
 * sort_order to camelCase properties. Only id, type, sortOrder and title are non-nullable, and the
 * rest, including the nested action and image, accept null.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DiscoverApiContainer(
    val id: String,
    val type: String,
    @Json(name = "sort_order")
    val sortOrder: Int,
    val title: String,
    val subtitle: String?,
    @Json(name = "bg_color")
    val bgColor: String?,
    @Json(name = "max_visible_count")
    val maxVisibleCount: Int?,
    @Json(name = "obj_type")
    val objType: String?,
    @Json(name = "sub_type")
    val subType: String?,
    @Json(name = "detail_display_types")
    val detailDisplayTypes: String?,
    val source: String?,
    val timeframe: String?,
    val action: DiscoverApiAction?,
    val image: DiscoverApiImage?,
    @Json(name = "list_id")
    val listId: String?,
)
