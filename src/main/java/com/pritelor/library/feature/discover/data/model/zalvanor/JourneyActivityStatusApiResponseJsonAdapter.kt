/*
 * Converts JourneyActivityStatusApiResponse, an optional msg with a required data object, to and
 * from JSON. fromJson reads both keys in any order, hands data to the adapter Moshi supplies for
 * JourneyStatusDataApi, and notes in mask0 whether msg appeared. It uses the plain constructor
 * when msg appeared and the cached reflective defaults constructor when it did not. toJson writes
 * msg and then data.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class JourneyActivityStatusApiResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<JourneyActivityStatusApiResponse>() {
  /**
   * Index 0 is msg and index 1 is data, matching the when branches and mask bit 0.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")

  /**
   * Nullable, so an explicit msg: null and a missing msg both end as a null message.
   */
  private val messageAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  /**
   * This adapter is non-null, so a JSON null for data fails through unexpectedNull.
   */
  private val dataAdapter: JsonAdapter<JourneyStatusDataApi> =
      moshi.adapter(JourneyStatusDataApi::class.java, emptySet(), "data")

  /**
   * Lazily filled cache of the defaults constructor, used only when msg is missing.
   */
  @Volatile
  private var constructorRef: Constructor<JourneyActivityStatusApiResponse>? = null

  override fun fromJson(reader: JsonReader): JourneyActivityStatusApiResponse {
    // null marks a key not read yet; data is checked once the object is closed.
    var message: String? = null
    var data: JourneyStatusDataApi? = null
    // Bit 0 is cleared when "msg" was present in the JSON.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          message = messageAdapter.fromJson(reader)
          // The bit is cleared even for msg: null, because an explicit null counts as present.
          mask0 = mask0 and 1.inv()
        }
        // The data_ property name in errors comes from the adapter's naming, while data is the
        // JSON key.
        1 -> data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Example: {"data": {}} leaves mask0 at -1 and takes the reflective path, while {"msg": "ok",
    // "data": {}} gives -2 and the plain constructor. With no data key, either path throws
    // missingProperty.
    reader.endObject()
    // -2 means only bit 0 was cleared, so msg was present and the plain constructor can be used.
    if (mask0 == -2) {
      return JourneyActivityStatusApiResponse(
          message = message,
          data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    }
    // "msg" was absent, so the synthetic constructor applies its default.
    val localConstructor: Constructor<JourneyActivityStatusApiResponse> = this.constructorRef
        ?: JourneyActivityStatusApiResponse::class.java.getDeclaredConstructor(
            String::class.java, JourneyStatusDataApi::class.java,
            Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
        ).also { this.constructorRef = it }
    // Here mask0 is -1, which tells the constructor to apply the default for message.
    return localConstructor.newInstance(
        message,
        data ?: throw Util.missingProperty("data_", "data", reader),
        mask0,
        null
    )
  }

  /**
   * msg is always written, even as null, so the output never omits it.
   */
  override fun toJson(writer: JsonWriter, value: JourneyActivityStatusApiResponse?) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("msg")
    messageAdapter.toJson(writer, value.message)
    writer.name("data")
    // data is non-null, so it is always written through dataAdapter as an object.
    dataAdapter.toJson(writer, value.data)
    writer.endObject()
  }

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("JourneyActivityStatusApiResponse")
            .append(')') }
}
