/*
 * Reads and writes ScheduleUpdateResponse as JSON, with one delegate adapter per value kind
 * covering the seven fields. fromJson walks the object using options, rejects nulls for version,
 * type and size, and records in a bit mask which fields with defaults were seen. If all of them
 * were seen, it calls the primary constructor; otherwise it calls a cached defaults-aware
 * constructor so the data class defaults fill the gaps. toJson writes all seven fields in a fixed
 * order.
 */
package com.pritelor.database.schedule

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Objects

class ScheduleDatabaseService_ScheduleUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ScheduleDatabaseService.ScheduleUpdateResponse>() {

  /**
   * The index of each name is what selectName returns below, so this order must match the when
   * branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "msg", "version", "status", "type", "content", "size", "error_code")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "msg")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "version")

  private val sizeAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "size")

  /**
   * Uses the boxed Integer type so that a JSON null maps to a null errorCode.
   */
  private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "errorCode")

  /**
   * Cached after the first lookup; concurrent first calls may each look it up, and both get the
   * same constructor.
   */
  @Volatile
  private var constructorRef: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = null

  override fun fromJson(reader: JsonReader): ScheduleDatabaseService.ScheduleUpdateResponse {
    var msg: String? = null
    var version: String? = null
    var status: String? = null
    var type: String? = null
    var content: String? = null
    var size: Long? = 0L
    var errorCode: Int? = null
    // All bits start set, and each field with a default clears its own bit when present: version
    // 2, status 4, type 8, content 16, size 32, error_code 64. msg has no default, so it owns no
    // bit.
    var mask = -1
    reader.beginObject()

    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        0 -> msg = nullableStringAdapter.fromJson(reader)
        1 -> {
          version = stringAdapter.fromJson(reader)
          if (version == null) {
            throw Util.unexpectedNull("version", "version", reader)
          }
          mask = mask and 2.inv()
        }
        2 -> {
          status = nullableStringAdapter.fromJson(reader)
          mask = mask and 4.inv()
        }
        3 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask = mask and 8.inv()
        }
        4 -> {
          content = nullableStringAdapter.fromJson(reader)
          mask = mask and 16.inv()
        }
        5 -> {
          size = sizeAdapter.fromJson(reader)
          if (size == null) {
            throw Util.unexpectedNull("size", "size", reader)
          }
          mask = mask and 32.inv()
        }
        6 -> {
          errorCode = errorCodeAdapter.fromJson(reader)
          mask = mask and 64.inv()
        }
      }
    }
    reader.endObject()
    // With all six defaulted fields present, -1 with bits 2+4+8+16+32+64 = 126 cleared is -127.
    if (mask == -127) {
      // every property with a default value was present
      return ScheduleDatabaseService.ScheduleUpdateResponse(msg, version as String, status, type as String, content,
          size!!, errorCode)
    } else {
      // some properties were absent; the synthetic constructor fills in their defaults
      var localConstructor: Constructor<ScheduleDatabaseService.ScheduleUpdateResponse>? = this.constructorRef
      if (localConstructor == null) {
        // The parameters are the seven properties with size as a primitive long, then the int mask
        // whose set bits select defaults, then the marker.
        localConstructor = ScheduleDatabaseService.ScheduleUpdateResponse::class.java.getDeclaredConstructor(
            String::class.java, String::class.java, String::class.java, String::class.java, String::class.java,
            Long::class.javaPrimitiveType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
            Util.DEFAULT_CONSTRUCTOR_MARKER)
        this.constructorRef = localConstructor
      }
      // For example, with only msg and type present, the bits for version, status, content, size
      // and error_code stay set, so those fields take "0.0", null, null, 0 and null instead of the
      // values passed.
      return localConstructor!!.newInstance(msg, version, status, type, content, size, errorCode, mask,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value: ScheduleDatabaseService.ScheduleUpdateResponse?) {
    // A null value throws with this message instead of writing anything.
    val response:ScheduleDatabaseService.ScheduleUpdateResponse = Objects.requireNonNull(value,
        "value_ was null! Wrap in .nullSafe() to write nullable values.")!!
    writer.beginObject()
    writer.name("msg")
    nullableStringAdapter.toJson(writer, response.msg)
    writer.name("version")
    stringAdapter.toJson(writer, response.version)

    writer.name("status")
    nullableStringAdapter.toJson(writer, response.status)

    writer.name("type")
    stringAdapter.toJson(writer, response.type)

    writer.name("content")
    nullableStringAdapter.toJson(writer, response.content)

    writer.name("size")
    sizeAdapter.toJson(writer, response.size)

    writer.name("error_code")
    errorCodeAdapter.toJson(writer, response.errorCode)
    writer.endObject()
  }

  override fun toString(): String {

    // 68 is only the initial capacity; the result is a fixed label naming the adapted type.
    val it = StringBuilder(68)

    it.append("GeneratedJsonAdapter(")
        .append("ScheduleDatabaseService.ScheduleUpdateResponse")
        .append(')')

    return it.toString()

  }

}
