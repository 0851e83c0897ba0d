/*
 * Converts DiscoverApiScreen to and from JSON with Moshi, reading the keys id, name, start_time
 * and containers in any order and skipping unknown keys. The three strings are required: a JSON
 * null for any of them throws at once, and a missing key throws after the object has been read.
 * While reading, fromJson records in mask0 whether containers appeared. If it did, the data class
 * constructor is called directly. Otherwise a reflectively found constructor that takes the mask
 * is used, so the declared default applies, and that constructor is looked up once and cached in
 * constructorRef.
 */
package com.pritelor.library.feature.discover.data.remote.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class DiscoverApiScreenJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<DiscoverApiScreen>() {

    /**
     * selectName returns the position of the matched key, 0 to 3, so this order must match the
     * when branches in fromJson.
     */
    private val options =
        JsonReader.Options.of("id", "name", "start_time", "containers")

    /**
     * One String adapter serves all three text fields, and its nullable type lets fromJson detect
     * a JSON null and report it for the right field.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "id")

    private val nullableListOfDiscoverApiContainerAdapter: JsonAdapter<List<DiscoverApiContainer>?> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, DiscoverApiContainer::class.java),
            emptySet(),
            "containers"
        )

    /**
     * Volatile so that a constructor cached by one thread is seen by the others; concurrent first
     * calls may each look it up, which only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<DiscoverApiScreen>? = null

    override fun fromJson(reader: JsonReader): DiscoverApiScreen {
        var id: String? = null
        var name: String? = null
        var startTime: String? = null
        var containers: List<DiscoverApiContainer>? = null
        // Each cleared bit marks a defaulted constructor argument that was present in the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    id =
                        nullableStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("id", "id", reader)
                1 ->
                    name =
                        nullableStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("name", "name", reader)
                2 ->
                    startTime =
                        nullableStringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "startTime",
                                "start_time",
                                reader,
                            )
                3 -> {
                    containers = nullableListOfDiscoverApiContainerAdapter.fromJson(reader)
                    // Bit 3 is the parameter index of containers, so clearing it turns -1 into
                    // 0xfffffff7. The bit is cleared even when the value read was a JSON null.
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        // Example: JSON with all four keys leaves mask0 at 0xfffffff7 and takes this branch. JSON
        // without containers leaves mask0 at -1, so the else branch passes -1 and the constructor
        // falls back to the default null.
        return if (mask0 == 0xfffffff7.toInt()) {
            DiscoverApiScreen(
                id = id ?: throw Util.missingProperty("id", "id", reader),
                name = name ?: throw Util.missingProperty("name", "name", reader),
                startTime = startTime
                    ?: throw Util.missingProperty("startTime", "start_time", reader),
                containers = containers,
            )
        } else {
            val constructor = this.constructorRef
                ?: DiscoverApiScreen::class.java.getDeclaredConstructor(
                    String::class.java,
                    String::class.java,
                    String::class.java,
                    List::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            // The trailing null fills the marker parameter. The required fields are checked here
            // too, so a missing id fails before any instance is made.
            constructor.newInstance(
                id ?: throw Util.missingProperty("id", "id", reader),
                name ?: throw Util.missingProperty("name", "name", reader),
                startTime ?: throw Util.missingProperty("startTime", "start_time", reader),
                containers,
                mask0,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: DiscoverApiScreen?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Keys are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value_.id)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("start_time")
        nullableStringAdapter.toJson(writer, value_.startTime)
        writer.name("containers")
        nullableListOfDiscoverApiContainerAdapter.toJson(writer, value_.containers)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(DiscoverApiScreen)"
}
