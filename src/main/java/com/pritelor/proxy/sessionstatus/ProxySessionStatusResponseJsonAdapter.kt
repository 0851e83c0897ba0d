/*
 * Converts between JSON objects and ProxySessionStatusResponse using Moshi. fromJson takes the
 * object's names in any order and sends each one, through the options table, to the adapter for
 * that field. It skips names it does not know and builds the response only after the closing
 * brace. toJson writes msg, error_code and data in that fixed order. The nested data object is
 * handed to the adapter Moshi supplies for Data.
 */
package com.pritelor.proxy.sessionstatus

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxySessionStatusResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ProxySessionStatusResponse>() {
  /**
   * Position in this list is the index selectName returns, so 0 is msg, 1 is error_code and 2 is
   * data in the when below; reordering it would mismatch the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "error_code", "data")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "msg")

  /**
   * The boxed Int type lets a JSON null or an absent error_code end up as a null errorCode instead
   * of failing.
   */
  private val integerAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  private val dataAdapter: JsonAdapter<ProxySessionStatusResponse.Data?> =
      moshi.adapter(ProxySessionStatusResponse.Data::class.java, emptySet(), "data")

  public override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ProxySessionStatusResponse").append(')') }

  public override fun fromJson(reader: JsonReader): ProxySessionStatusResponse {
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxySessionStatusResponse.Data? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A msg key that is present but null fails here; a msg key that is missing altogether is
        // caught after the loop.
        0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg",
            "msg", reader)
        1 -> errorCode = integerAdapter.fromJson(reader)
        2 -> data = dataAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // errorCode and data stay null when absent, so {"msg":"ok"} yields errorCode null and data
    // null.
    return ProxySessionStatusResponse(
        msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
        errorCode = errorCode,
        data = data
    )
  }

  public override fun toJson(writer: JsonWriter, value: ProxySessionStatusResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    stringAdapter.toJson(writer, value.msg)
    writer.name("error_code")
    integerAdapter.toJson(writer, value.errorCode)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }
}
