/*
 * Converts ProxyRegistrationDropSwapResponse.Data to and from a JSON object with array keys added
 * and removed. One list adapter, built for a parameterized List of ProxyRegistration, reads and
 * writes both arrays and gets its element adapter from the Moshi instance. When reading, both keys
 * are required and must be non-null, and unknown keys are skipped.
 */
package com.pritelor.proxy.registration.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapResponse_DataJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxyRegistrationDropSwapResponse.Data>() {
  private val options: JsonReader.Options =
    JsonReader.Options.of("added", "removed")

  /**
   * MutableList::class.java resolves to java.util.List, so this one adapter serves both the added
   * and the removed arrays.
   */
  private val mutableListOfProxyRegistrationAdapter:
    JsonAdapter<MutableList<ProxyRegistration>> =
    moshi.adapter(
      Types.newParameterizedType(
        MutableList::class.java,
        ProxyRegistration::class.java
      ), emptySet(), "added"
    )

  /**
   * Capacity matches the output exactly: 21 + 38 + 1 = 60 characters.
   */
  override fun toString(): String = buildString(
    "GeneratedJsonAdapter(".length + "ProxyRegistrationDropSwapResponse.Data".length + ")".length,
    builderAction =
      {
        append("GeneratedJsonAdapter(")
        append("ProxyRegistrationDropSwapResponse.Data")
        append(')')
      }
  )

  override fun fromJson(
    reader: JsonReader
  ): ProxyRegistrationDropSwapResponse.Data {
    reader.beginObject()
    var added: MutableList<ProxyRegistration>? = null
    var removed: MutableList<ProxyRegistration>? = null

    fun marshall(marshallResult: JsonReader.() -> Unit) = reader.apply(marshallResult)

    while (reader.hasNext()) {
      marshall {
        when (selectName(options)) {
          // A JSON null array throws here, while an empty array yields an empty list and is
          // accepted.
          0 -> added = mutableListOfProxyRegistrationAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("added", "added", this)
          1 -> removed = mutableListOfProxyRegistrationAdapter.fromJson(this)
            ?: throw Util.unexpectedNull("removed", "removed", this)
          -1 -> {
            skipName()
            skipValue()
          }
        }
      }
    }
    reader.endObject()
    // If either list is missing from the object, this throws, so both fields of Data are always
    // set.
    return ProxyRegistrationDropSwapResponse.Data(
      added = added ?: throw Util.missingProperty("added", "added", reader),
      removed = removed ?: throw Util.missingProperty("removed", "removed", reader)
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value: ProxyRegistrationDropSwapResponse.Data?
  ) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("added")
    // toMutableList copies the list into a new one that fits the adapter's MutableList type,
    // leaving value.added unchanged.
    mutableListOfProxyRegistrationAdapter.toJson(writer, value.added.toMutableList())
    writer.name("removed")
    mutableListOfProxyRegistrationAdapter.toJson(writer, value.removed.toMutableList())
    writer.endObject()
  }
}
