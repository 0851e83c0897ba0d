/*
 * Moshi adapter that reads an extra payload. readValue, readObject and readArray call one another
 * to copy the incoming JSON object, token by token, into a JSONObject and JSONArray tree. fromJson
 * then keeps the whole object's text as the payload and pulls the url and api_token strings out of
 * it. Serializing writes nothing.
 */
package com.pritelor.core.http.json

import com.pritelor.multievent.data.ClusterEvent
import com.squareup.moshi.FromJson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.ToJson
import app.util.Logger
import org.json.JSONArray
import org.json.JSONObject

class ExtraAdapter : JsonAdapter<ClusterEvent.Extra>() {

    /**
     * Dispatches on the next token without consuming it; each branch consumes exactly one complete
     * value, which the loops in readObject and readArray rely on.
     */
    private fun readValue(reader: JsonReader): Any? {
        return when (reader.peek()) {
            JsonReader.Token.BEGIN_ARRAY -> readArray(reader)
            JsonReader.Token.BEGIN_OBJECT -> readObject(reader)
            JsonReader.Token.STRING -> reader.nextString()
            JsonReader.Token.NUMBER -> readNumber(reader)
            JsonReader.Token.BOOLEAN -> reader.nextBoolean()
            // JSON null becomes Kotlin null; JSONObject.put with a null value drops the key, so
            // null fields are left out of the payload.
            JsonReader.Token.NULL -> reader.nextNull<Unit>()
            else -> throw JsonDataException("Unexpected token: ${reader.peek()}")
        }
    }

    private fun readObject(reader: JsonReader): JSONObject {
        val result = JSONObject()
        reader.beginObject()
        while (reader.peek() != JsonReader.Token.END_OBJECT) {
            val name = reader.nextName()
            val value = readValue(reader)
            result.put(name, value)
        }
        reader.endObject()
        return result
    }

    private fun readArray(reader: JsonReader): JSONArray {
        val result = JSONArray()
        reader.beginArray()
        while (reader.peek() != JsonReader.Token.END_ARRAY) {
            // Array elements go through readValue, so nested objects inside arrays become
            // JSONObject and JSONArray as well.
            val value: Any? = readValue(reader)
            result.put(value)
        }
        reader.endArray()
        return result
    }

    private fun readNumber(reader: JsonReader): Number {
        // Long is tried first, so whole numbers such as 42 stay integral, while values such as 1.5
        // fall through to nextDouble.
        return kotlin.runCatching { reader.nextLong() }
                .recoverCatching { reader.nextInt() }
                .recover { reader.nextDouble() }
                .getOrThrow()
    }

    private fun JSONObject?.stringOrNull(key: String): String? {
        if (this == null) return null
        // A missing key yields the text "null", which maps to null; a string field whose value is
        // literally "null" also maps to null.
        val result = this.optString(key, JSONObject.NULL.toString())
        return when (result) {
            JSONObject.NULL.toString() -> null
            else -> result
        }
    }

    /**
     * Reads a JSON object from this reader and converts it to an extra payload.
     */
    @FromJson
    override fun fromJson(reader: JsonReader): ClusterEvent.Extra? {
        return when (reader.peek()) {
            // A JSON null gives a null Extra without reading further.
            JsonReader.Token.NULL -> reader.nextNull()
            else -> {
                val json = readObject(reader)
                val payload = json.toString()

                if (payload.isEmpty()) {
                    Logger.error("DefaultEventApi", "The Extra JSON blob was either not set or parsed properly!")
                }

                ClusterEvent.Extra(
                        payload = payload.takeIf(String::isNotEmpty),
                        urlPlaceHolder = json.stringOrNull("url"),
                        clientSideToken = json.stringOrNull("api_token")
                )
            }
        }
    }

    /**
     * Writing is not supported; nothing is written.
     */
    @ToJson
    override fun toJson(writer: JsonWriter, extra: ClusterEvent.Extra?) {

    }
}
