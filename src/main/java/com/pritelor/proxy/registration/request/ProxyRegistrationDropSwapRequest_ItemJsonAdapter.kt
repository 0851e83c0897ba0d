/*
 * Reads and writes one Item of a drop-swap request: a required object_id and optional type and
 * subtype strings. Decoding stores each known key in a local, skips unknown keys, and builds the
 * Item with the primary constructor, since no property has a default. object_id must be present
 * and non-null, while type and subtype may be null or missing and then stay null. Encoding always
 * writes all three keys in a fixed order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_ItemJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Item>() {
    private val options: JsonReader.Options = JsonReader.Options.of("object_id", "type", "subtype")

    /**
     * Non-null adapter, so a JSON null for object_id fails instead of producing an Item.
     */
    private val objectIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "objectId")
    /**
     * Shared by type and subtype; it is typed nullable so both fields accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "type")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Item {
        var objectId: String? = null
        var type: String? = null
        var subtype: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // 0 is object_id, 1 is type, 2 is subtype, -1 anything else.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    objectId = objectIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("objectId", "object_id", reader)
                }
                1 -> {
                    // No null check: a JSON null and a missing key give the same null result.
                    type = nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    subtype = nullableStringAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // A missing object_id throws here; an absent type or subtype simply passes null.
        return ProxyRegistrationDropSwapRequest.Item(
            objectId = objectId ?: throw Util.missingProperty("objectId", "object_id", reader),
            type = type,
            subtype = subtype
        )
    }

    override fun toJson(writer: JsonWriter, item: ProxyRegistrationDropSwapRequest.Item?) {
        // Null Items are refused; wrap with nullSafe() to allow them.
        if (item == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("object_id")
        objectIdAdapter.toJson(writer, item.objectId)
        writer.name("type")
        // The key is written even when type is null; how the null value is emitted is left to the
        // writer and adapter.
        nullableStringAdapter.toJson(writer, item.type)
        writer.name("subtype")
        nullableStringAdapter.toJson(writer, item.subtype)
        writer.endObject()
    }

    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Item").append(')')
    }
}
