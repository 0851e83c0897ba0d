/*
 * Converts JourneyStatusDataApi, an optional data_version string and a statuses array, to and from
 * JSON. fromJson reads both keys in any order and calls the primary constructor directly,
 * supplying the empty-list default itself, so it needs no mask, reflection or cached constructor.
 * toJson writes data_version and then statuses.
 */
package com.pritelor.library.feature.discover.data.model.zalvanor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class JourneyStatusDataApiJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<JourneyStatusDataApi>() {

    /**
     * Index order must match the when branches: 0 is "data_version", 1 is "statuses".
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "data_version",
        "statuses",
    )

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "dataVersion")

    /**
     * The adapter Moshi returns for JourneyActivityStatusApi parses each element, so one status
     * lacking activity_id or status fails the whole object.
     */
    private val listOfJourneyActivityStatusApiAdapter:
        JsonAdapter<List<JourneyActivityStatusApi>> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                JourneyActivityStatusApi::class.java,
            ),
            emptySet(),
            "statuses",
        )

    override fun toString(): String = "GeneratedJsonAdapter(${"JourneyStatusDataApi"})"

    override fun fromJson(reader: JsonReader): JourneyStatusDataApi {
        // A missing data_version and an explicit null both end as null, the same as the data class
        // default.
        var dataVersion: String? = null
        var statuses: List<JourneyActivityStatusApi>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> dataVersion = nullableStringAdapter.fromJson(reader)
                // A missing "statuses" later becomes an empty list, but an explicit null throws
                // here.
                1 -> statuses = listOfJourneyActivityStatusApiAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("statuses", "statuses", reader)
            }
        }
        // Example: {} yields a null dataVersion and an empty statuses list, and {"statuses": []}
        // gives the same result.
        reader.endObject()

        // Defaults are applied in place instead of through a mask and synthetic constructor; any
        // new default added to the data class must also be mirrored here.
        return JourneyStatusDataApi(
            dataVersion = dataVersion,
            statuses = statuses ?: emptyList(),
        )
    }

    override fun toJson(writer: JsonWriter, value: JourneyStatusDataApi?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        // Always writes both names, so a null dataVersion is emitted as a JSON null rather than
        // omitted, subject to the writer's serializeNulls setting.
        writer.name("data_version")
        nullableStringAdapter.toJson(writer, value.dataVersion)

        writer.name("statuses")
        // statuses is never null, so an empty list is written as an empty JSON array.
        listOfJourneyActivityStatusApiAdapter.toJson(writer, value.statuses)

        writer.endObject()
    }
}
