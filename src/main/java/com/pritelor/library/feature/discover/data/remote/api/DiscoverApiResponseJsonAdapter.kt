/*
 * Decodes and encodes the top-level DiscoverApiResponse. msg is read with a string delegate, and
 * data is handed whole to the DiscoverApiScreen adapter obtained from Moshi, so the screen's own
 * decoding runs nested inside this one. Both keys are required, and toJson writes msg first, then
 * data.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "msg")
    private val screenAdapter: JsonAdapter<DiscoverApiScreen> = moshi.adapter(DiscoverApiScreen::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): DiscoverApiResponse {
        reader.beginObject()
        var msg: String? = null
        var data: DiscoverApiScreen? = null
        while (reader.hasNext()) {
            // Keys other than msg and data are skipped together with their values, and a repeated
            // key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg", reader)
                // Errors for this field use the property label "data_" with the JSON key "data",
                // both here and in the missing-key check below.
                1 -> data = screenAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_", "data", reader)
            }
        }
        reader.endObject()
        return DiscoverApiResponse(
            msg = msg ?: throw Util.missingProperty("msg", "msg", reader),
            data = data ?: throw Util.missingProperty("data_", "data", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: DiscoverApiResponse?,
    ) {
        // Refuses null; use nullSafe() for nullable values.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        screenAdapter.toJson(writer, value.data)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DiscoverApiResponse"})"
}
