/*
 * Converts ProxyRegistrationRequest.Data to and from a JSON object with keys object_id, type and
 * subtype. fromJson reads the keys in any order, skips unknown ones, requires a non-null
 * object_id, and passes type and subtype through as read or as null. toJson writes the three keys
 * in a fixed order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationRequest_DataJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxyRegistrationRequest.Data>() {
  private val options: JsonReader.Options =
    JsonReader.Options.of("object_id", "type", "subtype")

  private val objectIdAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "objectId")

  /**
   * A single nullable String adapter is shared by type and subtype.
   */
  private val stringAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(), "type")

  /**
   * Capacity matches the output exactly: 21 + 29 + 1 = 51 characters.
   */
  override fun toString(): String = buildString(
    "GeneratedJsonAdapter(".length +
      "ProxyRegistrationRequest.Data".length +
      ")".length,
    builderAction =
      {
        append("GeneratedJsonAdapter(")
        append("ProxyRegistrationRequest.Data")
        append(')')
      }
  )

  override fun fromJson(
    reader: JsonReader
  ): ProxyRegistrationRequest.Data {
    reader.beginObject() // <-- Start reading request body
    var objectId = null as String?
    var type = null as String?
    var subtype = null as String?

    fun marshall(marshallResult: JsonReader.() -> Unit) = reader.apply(marshallResult)

    while (reader.hasNext()) {
      marshall {
        when (selectName(options)) {
          // A JSON null for object_id fails here, while an absent object_id fails only after the
          // object ends.
          0 ->
            objectId = objectIdAdapter.fromJson(this) ?: throw Util.unexpectedNull(
              "objectId",
              "object_id",
              this
            )
          1 -> type = stringAdapter.fromJson(this)
          2 -> subtype = stringAdapter.fromJson(this)
          -1 -> {
            // For an unmatched key, its name and value are discarded so the loop resumes at the
            // next key.
            skipName()
            skipValue()
          }
        }
      }
    }
    reader.endObject() // <-- Stop reading request body
    // No mask is kept, so an absent type or subtype is passed explicitly as null rather than left
    // to any default.
    return ProxyRegistrationRequest.Data(
      objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
      type = type,
      subtype = subtype
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value: ProxyRegistrationRequest.Data?
  ) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject() // <-- Start writing request body
    writer.name("object_id")
    objectIdAdapter.toJson(writer, value.objectId)
    writer.name("type")
    stringAdapter.toJson(writer, value.type)
    writer.name("subtype")
    stringAdapter.toJson(writer, value.subtype)
    writer.endObject() // <-- Stop writing request body
  }
}
