/*
 * Reads and writes Response.RemoteError JSON objects with title, code and status keys and an
 * optional detail key. Both strings share one adapter and status uses a primitive-int adapter,
 * while the detail list is handed to the Response.Detail adapter. fromJson records in a bitmask
 * whether detail appeared, then picks between the plain constructor and a cached defaults
 * constructor. toJson always writes all four keys.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Response_RemoteErrorJsonAdapter(moshi: Moshi) :
	JsonAdapter<Response.RemoteError>() {
	private val options: JsonReader.Options =
		JsonReader.Options.of("title", "code", "status", "detail")

	private val stringAdapter: JsonAdapter<String> =
		moshi.adapter(String::class.java, emptySet(), "title")

	private val intAdapter: JsonAdapter<Int> = moshi.adapter(
		Int::class.javaPrimitiveType, emptySet(), "status"
	)

	private val detailListAdapter: JsonAdapter<List<Response.Detail>> =
		moshi.adapter(
			Types.newParameterizedType(List::class.java, Response.Detail::class.java),
			emptySet(),
			"detail"
		)

	/**
	 * Holds the defaults constructor after its first lookup; it is volatile so other threads see
	 * the stored reference.
	 */
	@Volatile
	private var constructorRef: Constructor<Response.RemoteError>? = null
	override fun fromJson(reader: JsonReader): Response.RemoteError {
		reader.beginObject()
		var title: String? = null
		var code: String? = null
		var status: Int? = null
		var detail: List<Response.Detail>? = null
		// Bits mark parameters still to default; only bit 3, for detail, is ever cleared.
		var mask0 = -1
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}

				0 -> {
					title = stringAdapter.fromJson(reader)
					// A present but null title, code or status throws unexpectedNull, as these
					// parameters are non-null.
					if (title == null) {
						throw Util.unexpectedNull(
							"title", "title", reader
						)
					}
				}

				1 -> {
					code = stringAdapter.fromJson(reader)
					if (code == null) {
						throw Util.unexpectedNull(
							"code", "code", reader
						)
					}
				}

				2 -> {
					status = intAdapter.fromJson(reader)
					if (status == null) {
						throw Util.unexpectedNull(
							"status", "status", reader
						)
					}
				}

				3 -> {
					detail = detailListAdapter.fromJson(reader)
					// Clearing bit 3 (value 8) turns -1 into 0xFFFFFFF7. This happens even when
					// detail is an explicit null, which is then passed through as null.
					mask0 = mask0 and 0xFFFFFFF7.toInt()
				}
			}
		}
		reader.endObject()
		// An absent title, code or status throws missingProperty on either branch. With detail
		// absent, the mask stays -1 and the reflected constructor receives it, so detail takes its
		// default empty list.
		return if (mask0 == 0xFFFFFFF7.toInt()) {
			Response.RemoteError(
				title = title ?: throw Util.missingProperty(
					"title", "title", reader
				),
				code = code ?: throw Util.missingProperty(
					"code", "code", reader
				),
				status = status ?: throw Util.missingProperty(
					"status", "status", reader
				),
				detail = detail
			)
		} else {
			val localConstructor: Constructor<Response.RemoteError> =
				constructorRef
					?: Response.RemoteError::class.java.getDeclaredConstructor(
						String::class.java,
						String::class.java,
						Int::class.javaPrimitiveType,
						List::class.java,
						Int::class.javaPrimitiveType,
						Util.DEFAULT_CONSTRUCTOR_MARKER
					).also { constructorRef = it }
			localConstructor.newInstance(
				title ?: throw Util.missingProperty("title", "title", reader),
				code ?: throw Util.missingProperty("code", "code", reader),
				status
					?: throw Util.missingProperty("status", "status", reader),
				detail,
				mask0,
				null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value_: Response.RemoteError?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("title")
		stringAdapter.toJson(writer, value_.title)
		writer.name("code")
		stringAdapter.toJson(writer, value_.code)
		writer.name("status")
		intAdapter.toJson(writer, value_.status)
		writer.name("detail")
		detailListAdapter.toJson(writer, value_.detail)
		writer.endObject()
	}

	override fun toString(): String =
		"GeneratedJsonAdapter(Response.RemoteError)"
}
