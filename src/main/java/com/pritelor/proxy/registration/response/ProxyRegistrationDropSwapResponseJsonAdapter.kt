/*
 * Converts ProxyRegistrationDropSwapResponse to and from a JSON object with keys msg, error_code
 * and data. fromJson reads the keys in any order and skips unknown ones. msg and data are
 * required: each fails on a JSON null while it is read, and on absence after the object ends.
 * error_code may be null or missing. toJson writes the three keys in a fixed order.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponseJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxyRegistrationDropSwapResponse>() {
  private val options = JsonReader.Options.of("msg", "error_code", "data")

  private val msgAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "msg")

  /**
   * javaObjectType asks for the boxed Integer type, which matches the nullable Int? field.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> =
    moshi.adapter(Int::class.javaObjectType, emptySet(), "errorCode")

  private val data0Adapter: JsonAdapter<ProxyRegistrationDropSwapResponse.Data> =
    moshi.adapter(ProxyRegistrationDropSwapResponse.Data::class.java, emptySet(), "data")

  /**
   * Capacity matches the output exactly: 21 + 33 + 1 = 55 characters.
   */
  override fun toString(): String =
    buildString("GeneratedJsonAdapter(".length + "ProxyRegistrationDropSwapResponse".length + ")".length) {
      append("GeneratedJsonAdapter(")
      append("ProxyRegistrationDropSwapResponse")
      append(')')
    }

  override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapResponse {
    reader.beginObject()
    var msg: String? = null
    var errorCode: Int? = null
    var data: ProxyRegistrationDropSwapResponse.Data? = null

    // Runs the block with reader as receiver; the reader it returns is unused.
    fun read(read: JsonReader.() -> Unit): JsonReader = reader.apply(read)

    while (reader.hasNext()) {
      read {
        when (selectName(options)) {
          0 ->
            msg = msgAdapter.fromJson(this) ?: throw Util.unexpectedNull("msg", "msg", this)
          // No bit is tracked here, so an absent error_code simply stays null.
          1 -> errorCode = errorCodeAdapter.fromJson(this)
          2 -> data = data0Adapter.fromJson(this) ?: throw Util.unexpectedNull("data_", "data", this)
          -1 -> {
            skipName()
            skipValue()
          }
        }
      }
    }
    reader.endObject()
    // A repeated key keeps only its last value, since each read overwrites the local.
    return ProxyRegistrationDropSwapResponse(
      msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
      errorCode = errorCode,
      data = data ?: throw Util.missingProperty("data_", "data", reader)
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value_: ProxyRegistrationDropSwapResponse?
  ) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    msgAdapter.toJson(writer, value_.msg)
    writer.name("error_code")
    errorCodeAdapter.toJson(writer, value_.errorCode)
    writer.name("data")
    data0Adapter.toJson(writer, value_.data)
    writer.endObject()
  }
}
