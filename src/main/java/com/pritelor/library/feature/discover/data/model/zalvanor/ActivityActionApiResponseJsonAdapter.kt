/*
 * Converts ActivityActionApiResponse to and from JSON with Moshi. fromJson records in a bit mask
 * which of the two keys appeared. If both appeared, it uses the normal constructor; otherwise it
 * uses a reflective constructor that fills in defaults from that mask. That constructor is cached
 * in a volatile field after the first lookup. toJson always writes both keys, title then link.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActivityActionApiResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ActivityActionApiResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("title", "link")

  private val stringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "title")

  @Volatile
  private var constructorRef: Constructor<ActivityActionApiResponse>? = null

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("ActivityActionApiResponse").append(')')
  }

  override fun fromJson(reader: JsonReader): ActivityActionApiResponse {
    var title: String? = null
    var link: String? = null
    // All bits start set; a set bit means that parameter was not read, with bit 0 for title and
    // bit 1 for link.
    var mask0 = -1
    reader.beginObject()
    // If a key repeats, the later value overwrites the earlier one.
    while (reader.hasNext()) {
      when (reader.selectName(this.options)) {
        0 -> {
          title = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffff.toInt() xor 0x1)
        }
        1 -> {
          link = this.stringAdapter.fromJson(reader)
          mask0 = mask0 and (0xffffffff.toInt() xor 0x2)
        }
        -1 -> {
          // Unknown name, skip.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Clearing both bits leaves 0xfffffffc. With only title present the mask is 0xfffffffe, so the
    // reflective branch runs and link takes its default.
    if (mask0 == 0xfffffffc.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return ActivityActionApiResponse(
          title = title,
          link = link,
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<ActivityActionApiResponse> = this.constructorRef ?:
          ActivityActionApiResponse::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
          title,
          link,
          mask0,
          null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: ActivityActionApiResponse?) {
    // A null value throws instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    this.stringAdapter.toJson(writer, value_.title)
    writer.name("link")
    this.stringAdapter.toJson(writer, value_.link)
    writer.endObject()
  }
}
