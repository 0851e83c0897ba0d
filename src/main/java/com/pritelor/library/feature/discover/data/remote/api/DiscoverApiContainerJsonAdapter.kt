/*
 * Converts one Discover container between JSON and DiscoverApiContainer using Moshi's streaming
 * reader and writer. fromJson walks the object's keys once and matches each against a fixed name
 * table. It decodes each value with one of six delegate adapters built at construction, then
 * checks that id, type, sort_order and title were all seen before building the result. toJson
 * writes all fifteen keys back in the table's order with the same delegates. Nothing is shared
 * between calls except those read-only delegates.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DiscoverApiContainerJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiContainer>() {
    /**
     * Each name's position is the index selectName returns, and the when branches in fromJson are
     * keyed to these positions, so adding or reordering a name means renumbering those branches to
     * match.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "id",
            "type",
            "sort_order",
            "title",
            "subtitle",
            "bg_color",
            "max_visible_count",
            "obj_type",
            "sub_type",
            "detail_display_types",
            "source",
            "timeframe",
            "action",
            "image",
            "list_id",
        )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "id")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "sortOrder")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "subtitle")
    /**
     * This adapter is requested with the boxed Integer type, so a JSON null for max_visible_count
     * can come back as null rather than having to be read as a plain int.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "maxVisibleCount")
    private val actionAdapter: JsonAdapter<DiscoverApiAction> = moshi.adapter(DiscoverApiAction::class.java, emptySet(), "action")
    private val imageAdapter: JsonAdapter<DiscoverApiImage> = moshi.adapter(DiscoverApiImage::class.java, emptySet(), "image")

    override fun fromJson(reader: JsonReader): DiscoverApiContainer {
        reader.beginObject()
        var id: String? = null
        var type: String? = null
        var sortOrder: Int? = null
        var title: String? = null
        var subtitle: String? = null
        var bgColor: String? = null
        var maxVisibleCount: Int? = null
        var objType: String? = null
        var subType: String? = null
        var detailDisplayTypes: String? = null
        var source: String? = null
        var timeframe: String? = null
        var action: DiscoverApiAction? = null
        var image: DiscoverApiImage? = null
        var listId: String? = null
        while (reader.hasNext()) {
            // selectName gives -1 for a key that is not in the table, and that key has not been
            // consumed yet. It is therefore skipped first as a name and then as a value, so
            // unknown fields such as "extra": {...} pass silently. If a key appears twice, the
            // later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for any of the four required keys throws at once through
                // Util.unexpectedNull, which names both the Kotlin property and the JSON key. The
                // optional keys simply keep null.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
                1 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
                2 -> sortOrder = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortOrder", "sort_order", reader)
                3 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                4 -> subtitle = nullableStringAdapter.fromJson(reader)
                5 -> bgColor = nullableStringAdapter.fromJson(reader)
                6 -> maxVisibleCount = nullableIntAdapter.fromJson(reader)
                7 -> objType = nullableStringAdapter.fromJson(reader)
                8 -> subType = nullableStringAdapter.fromJson(reader)
                9 -> detailDisplayTypes = nullableStringAdapter.fromJson(reader)
                10 -> source = nullableStringAdapter.fromJson(reader)
                11 -> timeframe = nullableStringAdapter.fromJson(reader)
                12 -> action = actionAdapter.fromJson(reader)
                13 -> image = imageAdapter.fromJson(reader)
                14 -> listId = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Required keys that never appeared throw here through Util.missingProperty. For example,
        // {"id":"a","type":"b","sort_order":3} fails on title. The same object with "title":"t"
        // added yields a container whose eleven optional fields are all null.
        return DiscoverApiContainer(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            sortOrder = sortOrder ?: throw Util.missingProperty("sortOrder", "sort_order", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            subtitle = subtitle,
            bgColor = bgColor,
            maxVisibleCount = maxVisibleCount,
            objType = objType,
            subType = subType,
            detailDisplayTypes = detailDisplayTypes,
            source = source,
            timeframe = timeframe,
            action = action,
            image = image,
            listId = listId,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        value: DiscoverApiContainer?,
    ) {
        // A null value is refused, so callers that need null handling wrap this adapter with
        // nullSafe().
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value.id)
        writer.name("type")
        stringAdapter.toJson(writer, value.type)
        writer.name("sort_order")
        intAdapter.toJson(writer, value.sortOrder)
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        // Optional keys are always named here, but whether a null value and its key reach the
        // output depends on the writer's serializeNulls setting.
        writer.name("subtitle")
        nullableStringAdapter.toJson(writer, value.subtitle)
        writer.name("bg_color")
        nullableStringAdapter.toJson(writer, value.bgColor)
        writer.name("max_visible_count")
        nullableIntAdapter.toJson(writer, value.maxVisibleCount)
        writer.name("obj_type")
        nullableStringAdapter.toJson(writer, value.objType)
        writer.name("sub_type")
        nullableStringAdapter.toJson(writer, value.subType)
        writer.name("detail_display_types")
        nullableStringAdapter.toJson(writer, value.detailDisplayTypes)
        writer.name("source")
        nullableStringAdapter.toJson(writer, value.source)
        writer.name("timeframe")
        nullableStringAdapter.toJson(writer, value.timeframe)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.name("image")
        imageAdapter.toJson(writer, value.image)
        writer.name("list_id")
        nullableStringAdapter.toJson(writer, value.listId)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(${"DiscoverApiContainer"})"
}
