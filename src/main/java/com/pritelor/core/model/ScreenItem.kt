package com.pritelor.core.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * Representation of a screen item.
 */
data class ScreenItem(
    val path: String,
    val title: String?,
    val uniqueParams: JSONObject?,
    val uriParams: String?,
    val tabs: JSONArray?,
)
