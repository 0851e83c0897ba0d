/*
 * Converts DiscoverApiImage to and from JSON. fromJson reads url, width and height in any order,
 * ignores other keys and requires all three. toJson writes them back as url, width, height.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiImageJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiImage>() {
    private val options: JsonReader.Options = JsonReader.Options.of("url", "width", "height")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "url")
    /**
     * A single int delegate serves both width and height.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    override fun fromJson(reader: JsonReader): DiscoverApiImage {
        reader.beginObject()
        var url: String? = null
        var width: Int? = null
        var height: Int? = null
        while (reader.hasNext()) {
            // A result of -1 marks a key outside the three names, and both its name and its value
            // are skipped. A repeated key keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
                1 -> width = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("width", "width", reader)
                2 -> height = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("height", "height", reader)
            }
        }
        reader.endObject()
        // Example: {"url":"u","width":100} reaches this point with height still null, so
        // Util.missingProperty throws for height. A JSON null for any of the three keys has
        // already thrown inside the loop.
        return DiscoverApiImage(
            url = url ?: throw Util.missingProperty("url", "url", reader),
            width = width ?: throw Util.missingProperty("width", "width", reader),
            height = height ?: throw Util.missingProperty("height", "height", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: DiscoverApiImage?,
    ) {
        // Null values are refused rather than written, so nullSafe() must wrap this adapter for
        // nullable use.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("url")
        stringAdapter.toJson(writer, value.url)
        writer.name("width")
        intAdapter.toJson(writer, value.width)
        writer.name("height")
        intAdapter.toJson(writer, value.height)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DiscoverApiImage"})"
}
