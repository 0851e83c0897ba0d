/*
 * Reads and writes the update response as JSON. fromJson matches known keys by index, skips
 * unknown ones, and records in a bitmask which defaulted fields actually appeared. When all of
 * them appeared, the primary constructor is called directly. Otherwise the synthetic defaults
 * constructor is found by reflection, cached, and given the mask so Kotlin fills in the absent
 * values. toJson writes all six fields in a fixed order.
 */
package com.pritelor.database.attendee

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AttendeeDatabaseService_AttendeeUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AttendeeDatabaseService.AttendeeUpdateResponse>() {
    /**
     * The order here fixes the indices 0 to 5 that selectName returns in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "version", "content",
        "size", "schema_version", "error_code")

    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
        "msg")

    /**
     * The boxed Long type lets a JSON null come back as null.
     */
    private val longAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "size")

    private val intAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
        "errorCode")

    @Volatile
    private var constructorRef: Constructor<AttendeeDatabaseService.AttendeeUpdateResponse>? = null

    override fun fromJson(reader: JsonReader): AttendeeDatabaseService.AttendeeUpdateResponse {
        var result0: String? = null
        var result1: String? = null
        var result2: String? = null
        var result3: Long? = null
        var result4: String? = null
        var result5: Int? = null
        // All bits start set, and each defaulted field that appears clears its own bit. msg has no
        // default, so it owns no bit.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are consumed together with their values so that reading can
                    // continue.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> result0 = this.stringAdapter.fromJson(reader)
                1 -> {
                    result1 = this.stringAdapter.fromJson(reader)
                    // Clears bit 1, leaving -1 and 0x2.inv(), which is -3.
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    result2 = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
                3 -> {
                    result3 = this.longAdapter.fromJson(reader)
                    mask0 = mask0 and 0x8.inv()
                }
                4 -> {
                    result4 = this.stringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x10.inv()
                }
                5 -> {
                    result5 = this.intAdapter.fromJson(reader)
                    mask0 = mask0 and 0x20.inv()
                }
            }
        }
        reader.endObject()
        // -63 is -1 with bits 1 through 5 (0x3E) cleared, meaning all five defaulted keys were
        // present. For example, a body without "size" leaves bit 3 set, giving -55, so it takes
        // the reflective path and size becomes 0.
        when (mask0) {
            -63 -> return AttendeeDatabaseService.AttendeeUpdateResponse(
                result0,
                result1,
                result2,
                result3,
                result4,
                result5
            )
            else -> {
                // Reflectively invoke the synthetic constructor for this data class,
                // because it has optional values.
                var localConstructor = this.constructorRef
                if (localConstructor == null) {
                    // The parameter list is the six fields, then the int mask, then Moshi's
                    // defaults marker, matching the Kotlin synthetic constructor.
                    @Suppress("UNCHECKED_CAST")
                    localConstructor = (AttendeeDatabaseService.AttendeeUpdateResponse::class.java.getDeclaredConstructor(
                        String::class.java,
                        String::class.java,
                        String::class.java,
                        Long::class.javaObjectType,
                        String::class.java,
                        Int::class.javaObjectType,
                        Int::class.javaPrimitiveType,
                        Util.DEFAULT_CONSTRUCTOR_MARKER
                    ).also { this.constructorRef = it })
                }
                // The mask tells the constructor which arguments to replace with defaults. The
                // trailing null fills the marker parameter.
                return localConstructor.newInstance(result0, result1, result2, result3, result4, result5, mask0,
                    null)
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: AttendeeDatabaseService.AttendeeUpdateResponse?) {
        if (value_ == null) {
            // Null is rejected here, so callers that need it must wrap the adapter with
            // nullSafe().
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        this.stringAdapter.toJson(writer, value_.msg)
        writer.name("version")
        this.stringAdapter.toJson(writer, value_.version)
        writer.name("content")
        this.stringAdapter.toJson(writer, value_.content)
        writer.name("size")
        this.longAdapter.toJson(writer, value_.size)
        writer.name("schema_version")
        this.stringAdapter.toJson(writer, value_.schemaVersion)
        writer.name("error_code")
        this.intAdapter.toJson(writer, value_.errorCode)
        writer.endObject()
    }

    /**
     * 68 is only the initial capacity of the builder.
     */
    override fun toString(): String = buildString(68) {
        append("GeneratedJsonAdapter(").append("AttendeeDatabaseService.AttendeeUpdateResponse")
            .append(')')
    }
}
