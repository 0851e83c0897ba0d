/*
 * Models one event as read from JSON, with snake_case keys mapped to camelCase fields. name and
 * eventCode have no default, so an adapter that honours Kotlin defaults rejects an event missing
 * either. Other absent fields take their defaults: null, showApp 1 and the other flags 0. Extra
 * keeps the raw extra blob and reads settings from it on demand.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.Json
import org.json.JSONObject

/**
 * One event of the cluster guide (the event list of app.event.DefaultEventApi); flags are 0/1 integers.
 */
data class ClusterEvent(
    val name: String,
    @Json(name = "mobile_api") val mobileApi: String? = null,
    @Json(name = "start_date") val startDate: String? = null,
    @Json(name = "end_date") val endDate: String? = null,
    @Json(name = "time_zone") val timeZone: String? = null,
    val email: String? = null,
    val pcode: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    @Json(name = "account_id") val accountId: String? = null,
    val featured: Int = 0,
    @Json(name = "cluster_id") val clusterId: String? = null,
    @Json(name = "guide_id") val guideId: String? = null,
    val description: String? = null,
    @Json(name = "lowercase_code") val lowercaseCode: String? = null,
    val sponsor: Int = 0,
    @Json(name = "event_code") val eventCode: String,
    @Json(name = "show_app") val showApp: Int = 1,
    @Json(name = "updated_at") val updatedAt: String? = null,
    val abbr: String? = null,
    val extra: Extra? = null,
    @Json(name = "show_feature_request") val showFeatureRequest: Int = 0,
    @Json(name = "multi_event") val multiEvent: Int = 0,
    @Json(name = "cloud_event_domain") val cloudEventDomain: String? = null,
    @Json(name = "cloud_event_subdomains") val cloudEventSubdomains: List<String>? = null,
    @Json(name = "family_pcode") val familyPcode: String? = null,
) {
    /**
     * The event's free-form "extra" object (read by com.pritelor.core.http.json.ExtraAdapter): the whole
     * blob as text, its "url" and its "api_token".
     */
    data class Extra(
        val payload: String?,
        val urlPlaceHolder: String?,
        val clientSideToken: String?,
    ) {
        /**
         * Each read parses payload anew; nothing is cached, so repeated reads repeat the parse.
         */
        val appUrlScheme: String? get() = payloadString("app_url_scheme")
        val tixrDomain: String? get() = payloadString("tixr_domain")

        /**
         * JSONObject throws JSONException when payload is not a JSON object. A missing key gives
         * an empty string, which takeIf turns into null, as it does an empty value, so
         * {"app_url_scheme":""} yields null.
         */
        private fun payloadString(key: String): String? =
            payload?.let { JSONObject(it).optString(key) }?.takeIf { it.isNotEmpty() }
    }
}
