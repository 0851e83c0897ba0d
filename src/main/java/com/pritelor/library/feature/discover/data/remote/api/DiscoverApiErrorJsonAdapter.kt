/*
 * Reads and writes DiscoverApiError objects through Moshi's streaming API. fromJson matches keys
 * against a four-name table and decodes each with a shared string or int delegate. It fails if any
 * of the four is null or absent. toJson writes the same four keys in a fixed order.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiErrorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiError>() {
    /**
     * Positions in this table are the indices that the when branches in fromJson expect.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "code", "status", "detail")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "status")

    override fun fromJson(reader: JsonReader): DiscoverApiError {
        reader.beginObject()
        var title: String? = null
        var code: String? = null
        var status: Int? = null
        var detail: String? = null
        while (reader.hasNext()) {
            // Unknown keys return -1 and are skipped name first, then value. A body such as
            // {"title":"t","code":"c","status":404,"detail":"d","meta":{}} therefore still
            // decodes, and a repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                1 -> code = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code", reader)
                2 -> status = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status", reader)
                3 -> detail = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("detail", "detail", reader)
            }
        }
        reader.endObject()
        // Every field is required, so {"title":"t","code":"c","status":404} fails here on detail
        // through Util.missingProperty.
        return DiscoverApiError(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            code = code ?: throw Util.missingProperty("code", "code", reader),
            status = status ?: throw Util.missingProperty("status", "status", reader),
            detail = detail ?: throw Util.missingProperty("detail", "detail", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: DiscoverApiError?,
    ) {
        // Null is rejected; wrap this adapter with nullSafe() to allow it.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("code")
        stringAdapter.toJson(writer, value.code)
        writer.name("status")
        intAdapter.toJson(writer, value.status)
        writer.name("detail")
        stringAdapter.toJson(writer, value.detail)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DiscoverApiError"})"
}
