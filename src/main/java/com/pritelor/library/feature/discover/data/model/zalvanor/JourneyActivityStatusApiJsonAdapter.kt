/*
 * Converts JourneyActivityStatusApi to and from a JSON object with the keys activity_id and
 * status, both required strings. fromJson fills two locals in any key order, skips unknown keys
 * and calls the plain constructor; toJson writes activity_id and then status.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * No mask or synthetic constructor is needed because neither property has a default.
 */
class JourneyActivityStatusApiJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JourneyActivityStatusApi>() {
  /**
   * activity_id is index 0 and status is index 1; the when branches in fromJson depend on this
   * order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("activity_id",
      "status")

  /**
   * A single non-null String adapter serves both activity_id and status.
   */
  private val activityIdAdapter: JsonAdapter<String> =
      moshi.adapter(String::class.java, emptySet(), "activityId")

  override fun fromJson(reader: JsonReader): JourneyActivityStatusApi {
    // null means the key has not been read yet; a JSON null never lands here, because it throws.
    var activityId: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Error messages name both the Kotlin property and the JSON key, for example activityId
        // and activity_id.
        0 -> activityId = activityIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("activityId",
            "activity_id", reader)
        // A repeated status key overwrites the earlier value.
        1 -> status = activityIdAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status",
            "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // The skipped value may be a nested object or array; it is consumed whole.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // If either key never appeared, missingProperty throws here after the whole object has been
    // consumed.
    return JourneyActivityStatusApi(
        activityId = activityId ?: throw Util.missingProperty("activityId", "activity_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value: JourneyActivityStatusApi?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("activity_id")
    activityIdAdapter.toJson(writer, value.activityId)
    writer.name("status")
    activityIdAdapter.toJson(writer, value.status)
    writer.endObject()
  }

  override fun toString(): String = buildString(54) {
      append("GeneratedJsonAdapter(").append("JourneyActivityStatusApi")
            .append(')') }
}
