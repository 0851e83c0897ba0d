/*
 * Converts ProxyFavsResponse to and from a JSON object keyed msg, data and error_code. fromJson
 * collects each field in one pass, skips unknown keys and then builds the response, while toJson
 * writes the three keys in fixed order.
 */
package com.pritelor.proxy.favs.data.response

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ProxyFavsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyFavsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("msg", "data", "error_code")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "msg")

    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyFavsItem::class.java),
                    emptySet(), "favsList")

    /**
     * Uses the boxed Integer type so the adapter can yield null, matching the nullable errorCode.
     */
    private val errorCodeAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "errorCode")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ProxyFavsResponse" + ")"
    }

    override fun fromJson(reader: JsonReader): ProxyFavsResponse {
        var msg: String? = null
        var favsList: List<ProxyFavsItem>? = null
        var errorCode: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // msg and data reject an explicit JSON null at once; if either key never appears,
                // construction after the loop throws missingProperty instead.
                0 -> msg = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("msg", "msg",
                        reader)
                1 -> favsList = favsListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favsList",
                        "data", reader)
                // error_code accepts null and stays null when absent, so no error is raised for
                // it.
                2 -> errorCode = errorCodeAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping the value as well as the name keeps the reader positioned at the
                    // next key or at the end of the object.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ProxyFavsResponse(
            msg ?: throw Util.missingProperty("msg", "msg", reader),
            favsList ?: throw Util.missingProperty("favsList", "data", reader),
            errorCode
        )
    }

    override fun toJson(writer: JsonWriter, value: ProxyFavsResponse?) {
        // A null value is refused here; a caller writes null by wrapping the adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("msg")
        stringAdapter.toJson(writer, value.msg)
        writer.name("data")
        favsListAdapter.toJson(writer, value.favsList)
        writer.name("error_code")
        errorCodeAdapter.toJson(writer, value.errorCode)
        writer.endObject()
    }
}
