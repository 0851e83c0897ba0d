/*
 * Converts between one element of the session_status array and
 * ProxySessionStatusResponse.Data.SessionStatus. The JSON name object_id maps to the Kotlin
 * property originalSerial in both directions, and status keeps its own name. Both values are
 * required, non-null strings. fromJson accepts them in any order and skips other names, and toJson
 * always writes object_id before status.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySessionStatusResponse_Data_SessionStatusJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse.Data.SessionStatus>() {
  private val options: JsonReader.Options = JsonReader.Options.of("object_id", "status")

  /**
   * One string adapter serves both fields, since both are plain non-null strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "originalSerial")

  public override fun toString(): String = buildString(67) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data.SessionStatus")
      .append(')') }

  public override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data.SessionStatus {
    var originalSerial: String? = null
    var status: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Error messages carry both the property name originalSerial and the JSON name object_id,
        // so a failure points at the actual JSON key.
        0 -> originalSerial = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originalSerial",
            "object_id", reader)
        1 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The checks run in argument order, so when both keys are missing the error reports
    // originalSerial first.
    return ProxySessionStatusResponse.Data.SessionStatus(
        originalSerial = originalSerial ?: throw Util.missingProperty("originalSerial", "object_id", reader),
        status = status ?: throw Util.missingProperty("status", "status", reader)
    )
  }

  public override
      fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data.SessionStatus?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Writing under object_id rather than originalSerial lets output read back through fromJson.
    writer.name("object_id")
    stringAdapter.toJson(writer, value.originalSerial)
    writer.name("status")
    stringAdapter.toJson(writer, value.status)
    writer.endObject()
  }
}
