/*
 * Converts between the JSON object under "data" and ProxySessionStatusResponse.Data. Its single
 * field, session_status, is read and written by a list adapter that Moshi builds for List of
 * SessionStatus, which in turn uses the SessionStatus adapter for each element. Unknown names are
 * skipped, and session_status must be present and not null.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxySessionStatusResponse_DataJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse.Data>() {
  private val options: JsonReader.Options = JsonReader.Options.of("session_status")

  /**
   * Parameterized List type so Moshi returns an adapter that parses a JSON array element by
   * element into SessionStatus objects.
   */
  private val listOfSessionStatusAdapter:
      JsonAdapter<List<ProxySessionStatusResponse.Data.SessionStatus>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      ProxySessionStatusResponse.Data.SessionStatus::class.java), emptySet(), "session_status")

  public override fun toString(): String = buildString(53) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse.Data").append(')') }

  public override fun fromJson(reader: JsonReader): ProxySessionStatusResponse.Data {
    var sessionStatus: List<ProxySessionStatusResponse.Data.SessionStatus>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for session_status fails here rather than producing a null list.
        0 -> sessionStatus = listOfSessionStatusAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("session_status", "session_status", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing session_status throws, while an empty array [] is accepted and gives an empty
    // list.
    return ProxySessionStatusResponse.Data(
        session_status = sessionStatus ?: throw Util.missingProperty("session_status", "session_status",
            reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse.Data?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("session_status")
    listOfSessionStatusAdapter.toJson(writer, value.session_status)
    writer.endObject()
  }
}
