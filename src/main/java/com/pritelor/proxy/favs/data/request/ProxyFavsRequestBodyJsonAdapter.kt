/*
 * Reads and writes ProxyFavsRequestBody as a JSON object keyed sso_id, sso_token and data, while
 * toJson always writes all three keys in that fixed order. fromJson walks the object once and
 * matches keys by their index in options. It records which of the two defaulted strings appeared
 * in a bitmask, and that mask chooses how the body is built. Nested values go through string and
 * list adapters taken from the supplied Moshi at construction.
 */
package com.pritelor.proxy.favs.data.request

import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyFavsRequestBodyJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ProxyFavsRequestBody>() {
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id",
            "sso_token", "data")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "ssoId")

    private val favsListAdapter: JsonAdapter<List<ProxyFavsItem>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, ProxyFavsItem::class.java),
            emptySet(), "favsList")

    /**
     * Cached reflective handle to the default-argument constructor, volatile so other threads see
     * it once it is set; a concurrent first use only looks it up twice.
     */
    @Volatile
    private var constructorRef: Constructor<ProxyFavsRequestBody>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "ProxyFavsRequestBody" + ")"
    }

    override fun fromJson(reader: JsonReader): ProxyFavsRequestBody {
        var ssoId: String? = null
        var ssoToken: String? = null
        var favsList: List<ProxyFavsItem>? = null
        // Starts with every bit set; bit 0 is cleared when sso_id is read and bit 1 when sso_token
        // is read, so a bit still set means the Kotlin default is used.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    ssoId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoId",
                            "sso_id", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    ssoToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ssoToken",
                            "sso_token", reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // An explicit JSON null for data fails here, while an absent data key fails after
                // the loop through missingProperty.
                2 -> {
                    favsList = favsListAdapter.fromJson(reader) ?: throw Util.unexpectedNull("favsList",
                            "data", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // With both strings present the mask is 0xfffffffc (-1 with bits 0 and 1 cleared), so the
        // plain constructor is used; if only sso_token appeared the mask is 0xfffffffd, and the
        // else branch fills ssoId with its empty default.
        return if (mask0 == 0xfffffffc.toInt()) {
            ProxyFavsRequestBody(
                ssoId as String,
                ssoToken as String,
                favsList ?: throw Util.missingProperty("favsList", "data", reader)
            )
        } else {
            val localConstructor = constructorRef ?:
                    ProxyFavsRequestBody::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, List::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // The trailing null fills the marker parameter that sets this constructor's signature
            // apart from the plain one.
            localConstructor.newInstance(
                ssoId,
                ssoToken,
                favsList ?: throw Util.missingProperty("favsList", "data", reader),
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ProxyFavsRequestBody?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        stringAdapter.toJson(writer, value.ssoId)
        writer.name("sso_token")
        stringAdapter.toJson(writer, value.ssoToken)
        writer.name("data")
        favsListAdapter.toJson(writer, value.favsList)
        writer.endObject()
    }
}
