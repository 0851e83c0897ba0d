/*
 * Reads and writes Response.Detail as JSON using only the "msg" key; other keys are skipped, and
 * loc and type are never read or written, so they keep their defaults.
 */
package com.pritelor.library.feature.discover.data

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class Response_DetailJsonAdapter(moshi: Moshi) :
	JsonAdapter<Response.Detail>() {
	private val options: JsonReader.Options = JsonReader.Options.of("msg")

	private val stringAdapter: JsonAdapter<String?> =
		moshi.adapter(String::class.java, emptySet(), "message")

	@Volatile
	private var constructorRef: Constructor<Response.Detail>? = null
	override fun fromJson(reader: JsonReader): Response.Detail {
		reader.beginObject()
		var message: String? = null
		// Each set bit marks a constructor parameter still to be defaulted; starting at -1 marks
		// them all.
		var mask0 = -1
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				-1 -> {
					reader.skipName()
					reader.skipValue()
				}

				0 -> {
					message = stringAdapter.fromJson(reader)
					// Clears bit 1, the message parameter's slot: -1 (0xFFFFFFFF) becomes
					// 0xFFFFFFFD.
					mask0 = mask0 and 0xFFFFFFFD.toInt()
				}
			}
		}
		reader.endObject()
		// The plain constructor is used only when msg was present. Otherwise the mask stays -1,
		// and the defaults constructor is looked up once by reflection, cached in constructorRef
		// and given null placeholders, so every parameter takes its default.
		return if (mask0 == 0xFFFFFFFD.toInt()) {
			Response.Detail(
				message = message
			)
		} else {
			val localConstructor: Constructor<Response.Detail> =
				constructorRef
					?: Response.Detail::class.java.getDeclaredConstructor(
						List::class.java,
						String::class.java,
						String::class.java,
						Int::class.javaPrimitiveType,
						Util.DEFAULT_CONSTRUCTOR_MARKER
					).also { constructorRef = it }
			localConstructor.newInstance(
				null,
				message,
				null,
				mask0,
				null
			)
		}
	}

	override fun toJson(writer: JsonWriter, value_: Response.Detail?) {
		if (value_ == null) {
			throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("msg")
		stringAdapter.toJson(writer, value_.message)
		writer.endObject()
	}

	override fun toString(): String =
		"GeneratedJsonAdapter(Response.Detail)"
}
