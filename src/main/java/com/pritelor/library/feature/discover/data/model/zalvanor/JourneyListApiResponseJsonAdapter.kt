/*
 * Converts JourneyListApiResponse, a msg string plus a data array of journey activities, to and
 * from JSON. Each array element goes through the adapter Moshi supplies for
 * JourneyActivityApiResponse, so one element missing id or title fails the whole response.
 * fromJson records the keys it sees in mask, then uses either the plain constructor or the cached
 * reflective one that fills in defaults.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Reads "msg" into message and "data" into activitiesList; names not in options are skipped, so
 * extra server fields never fail parsing.
 */
class JourneyListApiResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<JourneyListApiResponse>() {

    /**
     * Index order here must match the when branches in fromJson: 0 is "msg", 1 is "data".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "msg",
        "data",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")

    /**
     * The parameterized List type makes Moshi return a collection adapter that reads a JSON array
     * and builds each element with the element adapter.
     */
    private val listOfJourneyActivityApiResponseAdapter:
        JsonAdapter<List<JourneyActivityApiResponse>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                JourneyActivityApiResponse::class.java,
            ),
            emptySet(),
            "activitiesList",
        )

    /**
     * Filled the first time a response lacks msg or data, then reused; Volatile publishes it to
     * other threads.
     */
    @Volatile
    private var constructorRef: Constructor<JourneyListApiResponse>? = null

    override fun toString(): String = "GeneratedJsonAdapter(${"JourneyListApiResponse"})"

    override fun fromJson(reader: JsonReader): JourneyListApiResponse {
        var message: String? = null
        var activitiesList: List<JourneyActivityApiResponse>? = null
        // One bit per parameter; a cleared bit means the value was read from JSON.
        var mask = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    // msg: null still clears bit 0, since an explicit null counts as present.
                    mask = mask and 1.inv()
                }

                1 -> {
                    // An explicit JSON null for "data" throws rather than falling back to the
                    // default list.
                    activitiesList = listOfJourneyActivityApiResponseAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("activitiesList", "data", reader)
                    mask = mask and 2.inv()
                }
            }
        }
        reader.endObject()

        // Both low bits cleared gives -1 and not 3, which is -4, so both fields were present and
        // the plain constructor is used.
        if (mask == -4) {
            // The cast only drops nullability: bit 1 is cleared only after a non-null list has
            // been read, so activitiesList is set here.
            return JourneyListApiResponse(
                message = message,
                activitiesList = activitiesList as List<JourneyActivityApiResponse>,
            )
        }
        // Missing values fall back to the constructor defaults.
        val localConstructor = constructorRef
            ?: JourneyListApiResponse::class.java.getDeclaredConstructor(
                String::class.java,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // Example: {"data": []} clears bit 1 only, so mask is -3, and with bit 0 still set the
        // constructor replaces message with null. Without a data key, activitiesList is null, and
        // the set bit 1 makes the constructor use an empty list.
        return localConstructor.newInstance(message, activitiesList, mask, null)
    }

    override fun toJson(writer: JsonWriter, value: JourneyListApiResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("msg")
        nullableStringAdapter.toJson(writer, value.message)

        writer.name("data")
        listOfJourneyActivityApiResponseAdapter.toJson(writer, value.activitiesList)

        writer.endObject()
    }
}
