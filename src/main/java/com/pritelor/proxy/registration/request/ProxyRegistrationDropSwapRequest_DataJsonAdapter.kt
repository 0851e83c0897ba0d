/*
 * Reads and writes the Data part of a drop-swap request, which holds the add and remove item
 * lists. A single list adapter, built from a parameterized List of Item type, serves both keys.
 * Both lists are required: a JSON null or a missing key raises a Moshi exception that names the
 * property. Neither property has a default, so the primary constructor is called directly without
 * a bitmask.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyRegistrationDropSwapRequest_DataJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest.Data>() {
    private val options: JsonReader.Options = JsonReader.Options.of("add", "remove")

    /**
     * One adapter for both fields since add and remove share the type; Items inside are decoded by
     * the Item adapter Moshi resolves.
     */
    private val itemListAdapter: JsonAdapter<List<ProxyRegistrationDropSwapRequest.Item>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, ProxyRegistrationDropSwapRequest.Item::class.java), emptySet(), "add")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest.Data {
        var add: List<ProxyRegistrationDropSwapRequest.Item>? = null
        var remove: List<ProxyRegistrationDropSwapRequest.Item>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // 0 means add, 1 means remove, -1 any other key.
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping keeps unknown keys from breaking decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit null is rejected here, whereas a missing key is only detected
                    // after the loop.
                    add = itemListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("add", "add", reader)
                }
                1 -> {
                    remove = itemListAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("remove", "remove", reader)
                }
            }
        }
        reader.endObject()
        // An empty JSON array is accepted and yields an empty list; only absence or null fails.
        return ProxyRegistrationDropSwapRequest.Data(
            add = add ?: throw Util.missingProperty("add", "add", reader),
            remove = remove ?: throw Util.missingProperty("remove", "remove", reader)
        )
    }

    override fun toJson(writer: JsonWriter, data: ProxyRegistrationDropSwapRequest.Data?) {
        // Null Data is refused; wrap with nullSafe() where null must be written.
        if (data == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("add")
        // Both lists are always written, add first then remove, even when empty.
        itemListAdapter.toJson(writer, data.add)
        writer.name("remove")
        itemListAdapter.toJson(writer, data.remove)
        writer.endObject()
    }

    override fun toString(): String = buildString(59) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest.Data").append(')')
    }
}
