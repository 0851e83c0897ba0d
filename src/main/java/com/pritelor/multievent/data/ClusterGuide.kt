/*
 * Describes the guide's JSON shape and reads it through a Moshi derived from the one passed in, so
 * that Moshi's registered adapters handle the nested types.
 */
package com.pritelor.multievent.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/**
 * The cluster guide: the app's own events, the other events, the multi-event apps, and the
 * business info and store links of the cluster.
 */
data class ClusterGuide(
    @Json(name = "app_events") val appEvents: List<ClusterEvent>,
    val events: List<ClusterEvent>,
    @Json(name = "multi_event_apps") val multiEventApps: List<ClusterEvent>,
    @Json(name = "biz_info") val bizInfo: Map<String, Any?>,
    @Json(name = "app_links") val appLinks: Map<String, Any?>,
)

/** Reads a [ClusterGuide] with the given Moshi's adapters (dates, zones, extras). */
class ClusterGuideJsonAdapter(moshi: Moshi) : JsonAdapter<ClusterGuide>() {
    /**
     * newBuilder keeps the given Moshi's adapters and factories; adding KotlinJsonAdapterFactory
     * last means it only handles types that none of them claims.
     */
    private val delegate: JsonAdapter<ClusterGuide> =
        moshi.newBuilder().addLast(KotlinJsonAdapterFactory()).build().adapter(ClusterGuide::class.java)

    /**
     * Reading and writing both go straight to the delegate, which owns all field mapping.
     */
    override fun fromJson(reader: JsonReader): ClusterGuide? = delegate.fromJson(reader)

    override fun toJson(writer: JsonWriter, value: ClusterGuide?) = delegate.toJson(writer, value)
}
