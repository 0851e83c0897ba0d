/*
 * Converts DiscoverApiAction to and from a JSON object with title and link string fields. Reading
 * matches each key against a prebuilt options table, skips unknown keys, and throws on a null or
 * absent field. Writing emits both fields in a fixed order. One string adapter, obtained from the
 * supplied Moshi instance, serves both fields.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiActionJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiAction>() {

    /**
     * The option indices follow this order, so selectName returns 0 for title and 1 for link in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "title",
        "link",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "title",
    )

    override fun toString(): String = "GeneratedJsonAdapter(${"DiscoverApiAction"})"

    override fun fromJson(reader: JsonReader): DiscoverApiAction {
        var title: String? = null
        var link: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                // A JSON null throws here at once instead of being stored, and a repeated key
                // overwrites the earlier value.
                0 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)

                1 -> link = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("link", "link", reader)
            }
        }
        reader.endObject()

        // A field is still null here only if its key never appeared, which raises the
        // missing-property error.
        return DiscoverApiAction(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            link = link ?: throw Util.missingProperty("link", "link", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: DiscoverApiAction?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)

        writer.name("link")
        stringAdapter.toJson(writer, value.link)

        writer.endObject()
    }
}
