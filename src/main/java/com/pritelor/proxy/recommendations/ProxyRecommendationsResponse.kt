/*
 * Maps the recommendations reply; the reply's data and its list are both nullable.
 */
package com.pritelor.proxy.recommendations

import com.squareup.moshi.Json

/**
 * Reply of the recommendations call; errorCode is set when the proxy refused it.
 */
data class ProxyRecommendationsResponse(
    @Json(name = "msg") val message: String?,
    val data: RecommendationsData?,
    @Json(name = "error_code") val errorCode: Int?,
) {
    data class RecommendationsData(
        val recommendations: List<Recommendation>?,
    ) {
        /**
         * object_id and type are required, while score stays a string as sent, not a number.
         */
        data class Recommendation(
            @Json(name = "object_id") val serial: String,
            val type: String,
            val subtype: String?,
            val score: String?,
        )
    }
}
