/*
 * Converts JourneyActivityApiResponse to and from a JSON object. fromJson reads keys in any order
 * into locals, maps each key through options to a branch index, and clears a mask0 bit for each
 * optional key it sees. It then builds the object with the plain constructor when every optional
 * key appeared, and otherwise with the defaults constructor found by reflection and cached in
 * constructorRef. toJson passes all nine properties to their adapters in declaration order.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * moshi is used only while constructing, to obtain the delegate adapters, and is not kept.
 */
class JourneyActivityApiResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<JourneyActivityApiResponse>() {
    /**
     * The position of each name is the index selectName returns, so the when branches and the mask
     * bit numbers depend on this order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "title",
            "subtitle", "sort_order", "start_time", "stop_time", "description", "picture_url",
            "action")

    /**
     * Shared by id and title: both are non-null strings, and a JSON null for either is rejected in
     * fromJson.
     */
    private val idAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "id")

    /**
     * Nullable adapter shared by every optional string field, so an explicit JSON null is accepted
     * and stored as null.
     */
    private val stringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "subtitle")

    /**
     * The boxed Integer type lets sort_order be null rather than forcing a primitive default.
     */
    private val sortOrderAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "sortOrder")

    /**
     * Nullable, so "action": null is stored as null; the nested object itself is read by whatever
     * adapter Moshi supplies for ActivityActionApiResponse.
     */
    private val actionAdapter: JsonAdapter<ActivityActionApiResponse?> =
            moshi.adapter(ActivityActionApiResponse::class.java, emptySet(), "action")

    /**
     * Cached after the first reflective lookup. Volatile makes a constructor found on one thread
     * visible to others, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<JourneyActivityApiResponse>? = null

    /**
     * id and title are required. The other seven properties may be absent, and their presence
     * decides which constructor builds the result.
     */
    override fun fromJson(reader: JsonReader): JourneyActivityApiResponse {
        // Every local starts as null. For id and title that marks a key not yet seen, which is
        // checked once the object is closed; for optional fields it is only a placeholder while
        // the mask bit stays set.
        var id: String? = null
        var title: String? = null
        var subtitle: String? = null
        var sortOrder: Int? = null
        var startTime: String? = null
        var stopTime: String? = null
        var description: String? = null
        var pictureUrl: String? = null
        var action: ActivityActionApiResponse? = null
        // Each cleared bit marks an optional property that was present in the JSON.
        var mask0 = -1
        // beginObject throws unless the next token starts an object, so a top-level array or null
        // fails before any field is read.
        reader.beginObject()
        // A key that appears twice is read twice, and the later value wins.
        while (reader.hasNext()) {
            // Names not in options return -1 and are skipped, so extra server fields never fail
            // parsing.
            when (reader.selectName(options)) {
                // A present but null id is an unexpected null, which is reported differently from
                // a missing id.
                0 -> id = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                // title reuses idAdapter, so a JSON null title throws at once and names title as
                // both the property and the key.
                1 -> title = idAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> {
                    subtitle = stringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is null, because an explicit null
                    // counts as present and overrides the default.
                    mask0 = mask0 and (1 shl 2).inv()
                }
                3 -> {
                    // A value that is not a whole Int, such as 1.5, makes this adapter throw
                    // rather than round.
                    sortOrder = sortOrderAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 3).inv()
                }
                4 -> {
                    // start_time and stop_time stay raw strings; no date parsing happens here, so
                    // any text is accepted.
                    startTime = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 4).inv()
                }
                5 -> {
                    stopTime = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 5).inv()
                }
                6 -> {
                    description = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 6).inv()
                }
                7 -> {
                    pictureUrl = stringAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                8 -> {
                    // actionAdapter reads the nested object fully, leaving the reader at the next
                    // key of this object.
                    action = actionAdapter.fromJson(reader)
                    mask0 = mask0 and (1 shl 8).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, including nested objects and arrays, so
                    // the loop resumes at the next key.
                    reader.skipValue()
                }
            }
        }
        // Example: JSON with only id, title and sort_order clears bit 3 alone, so mask0 is -1 and
        // not 8, which is -9 rather than -509. The defaults constructor then replaces subtitle,
        // start_time, stop_time, description, picture_url and action with null. A missing id or
        // title throws missingProperty only after this point, once the object has been consumed.
        reader.endObject()
        // -509 is -1 with bits 2 through 8 cleared (508 = 0b111111100), meaning every optional
        // field was seen. Adding a field shifts this value.
        if (mask0 == -509) {
            // All optional properties were present, so the primary constructor is used.
            return JourneyActivityApiResponse(
                    id = id ?: throw Util.missingProperty("id", "id", reader),
                    title = title ?: throw Util.missingProperty("title", "title", reader),
                    subtitle = subtitle,
                    sortOrder = sortOrder,
                    startTime = startTime,
                    stopTime = stopTime,
                    description = description,
                    pictureUrl = pictureUrl,
                    action = action
            )
        }
        // Otherwise the synthetic constructor applies the defaults for the absent properties.
        val localConstructor: Constructor<JourneyActivityApiResponse> = this.constructorRef
                ?: JourneyActivityApiResponse::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java,
                        Int::class.javaObjectType, String::class.java, String::class.java,
                        String::class.java, String::class.java, ActivityActionApiResponse::class.java,
                        Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                ).also { this.constructorRef = it }
        // The mask tells the synthetic constructor which arguments to replace with their declared
        // defaults. The trailing null fills the marker parameter.
        return localConstructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                title ?: throw Util.missingProperty("title", "title", reader),
                subtitle,
                sortOrder,
                startTime,
                stopTime,
                description,
                pictureUrl,
                action,
                mask0,
                null
        )
    }

    /**
     * Every property is written, nulls included, so a round trip keeps explicit nulls but cannot
     * tell them from absent fields.
     */
    override fun toJson(writer: JsonWriter, value: JourneyActivityApiResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        // id and title are non-null properties, so their keys always carry a string.
        idAdapter.toJson(writer, value.id)
        writer.name("title")
        idAdapter.toJson(writer, value.title)
        // A null subtitle reaches the nullable adapter as a JSON null; whether its key stays in
        // the output depends on the writer's serializeNulls setting.
        writer.name("subtitle")
        stringAdapter.toJson(writer, value.subtitle)
        writer.name("sort_order")
        sortOrderAdapter.toJson(writer, value.sortOrder)
        writer.name("start_time")
        stringAdapter.toJson(writer, value.startTime)
        writer.name("stop_time")
        stringAdapter.toJson(writer, value.stopTime)
        writer.name("description")
        stringAdapter.toJson(writer, value.description)
        writer.name("picture_url")
        stringAdapter.toJson(writer, value.pictureUrl)
        writer.name("action")
        actionAdapter.toJson(writer, value.action)
        writer.endObject()
    }

    /**
     * The capacity 56 is the exact length of the resulting string.
     */
    override fun toString(): String = buildString(56) {
        append("GeneratedJsonAdapter(").append("JourneyActivityApiResponse")
                .append(')')
    }
}
