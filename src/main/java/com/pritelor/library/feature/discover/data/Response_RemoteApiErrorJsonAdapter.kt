/*
 * Reads and writes the top-level remote error body, an object whose "error" key holds a list of
 * Response.RemoteError. Each list element goes to the adapter Moshi supplies for that
 * parameterized List type.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class Response_RemoteApiErrorJsonAdapter(moshi: Moshi) :
	JsonAdapter<Response.RemoteApiError>() {
	private val options: JsonReader.Options = JsonReader.Options.of("error")

	private val errorListAdapter: JsonAdapter<List<Response.RemoteError>> =
		moshi.adapter(
			Types.newParameterizedType(List::class.java, Response.RemoteError::class.java),
			emptySet(),
			"error"
		)

	override fun fromJson(reader: JsonReader): Response.RemoteApiError {
		reader.beginObject()
		var error: List<Response.RemoteError>? = null
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}

				// An explicit JSON null for error fails at once with unexpectedNull, while unknown
				// keys are skipped.
				0 -> error = errorListAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
					"error",
					"error",
					reader
				)
			}
		}
		reader.endObject()
		// If no error key appeared, error is still null here and missingProperty is thrown; an
		// empty array is accepted.
		return Response.RemoteApiError(
			error = error ?: throw Util.missingProperty(
				"error",
				"error",
				reader
			)
		)
	}

	override fun toJson(writer: JsonWriter, value_: Response.RemoteApiError?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("error")
		errorListAdapter.toJson(writer, value_.error)
		writer.endObject()
	}

	override fun toString(): String =
		"GeneratedJsonAdapter(Response.RemoteApiError)"
}
