/*
 * Converts ProxyRegistrationDropSwapRequest to and from JSON with Moshi, using one adapter per
 * property and handing the nested Data object to its own adapter. Reading walks the object once,
 * stores each known key in a local and skips unknown keys. It then picks a constructor: the
 * primary one when both defaulted properties were present, otherwise the synthetic
 * default-argument constructor, found by reflection and cached in constructorRef. Writing always
 * emits all three keys in a fixed order.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyRegistrationDropSwapRequestJsonAdapter(moshi: Moshi) : JsonAdapter<ProxyRegistrationDropSwapRequest>() {
    /**
     * Indices returned by selectName follow this order: 0 is sso_id, 1 is sso_token, 2 is data,
     * and -1 is any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("sso_id", "sso_token", "data")

    /**
     * Non-null String adapter; the last argument only names the property in error messages.
     */
    private val ssoIdAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "ssoId")
    /**
     * Same String type as ssoIdAdapter but typed nullable, so a JSON null for sso_token is kept
     * rather than rejected.
     */
    private val ssoTokenAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "ssoToken")
    private val dataAdapter: JsonAdapter<ProxyRegistrationDropSwapRequest.Data> =
        moshi.adapter(ProxyRegistrationDropSwapRequest.Data::class.java, emptySet(), "data")

    override fun fromJson(reader: JsonReader): ProxyRegistrationDropSwapRequest {
        // Locals start null so a missing key can be told apart from a present one after the loop.
        var ssoId: String? = null
        var ssoToken: String? = null
        var data: ProxyRegistrationDropSwapRequest.Data? = null
        // Each present parameter with a default value clears its bit; -4 means both were given
        var mask1 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are consumed with their values, so extra fields from the server
                    // do not fail decoding.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ssoId = ssoIdAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("ssoId", "sso_id",
                                    reader)
                    // Clearing bit 0 marks that ssoId came from the JSON; only a non-null value
                    // gets here, which makes the later cast safe.
                    mask1 = mask1 and 1.inv()
                }
                1 -> {
                    ssoToken = ssoTokenAdapter.fromJson(reader)
                    // Bit 1 is cleared even for a JSON null, so an explicit null overrides the
                    // empty-string default.
                    mask1 = mask1 and 2.inv()
                }
                2 -> {
                    // data has no default, so it takes no mask bit and its absence is caught after
                    // the loop.
                    data = dataAdapter.fromJson(reader) ?: throw Util.unexpectedNull("data_",
                            "data", reader)
                }
            }
        }
        reader.endObject()
        // Example: JSON with only data leaves mask1 at -1, JSON with only sso_id leaves -2; either
        // goes to the reflective path.
        if (mask1 == -4) {
            return ProxyRegistrationDropSwapRequest(
                    ssoId = ssoId as String,
                    ssoToken = ssoToken,
                    data = data ?: throw Util.missingProperty("data_", "data", reader)
            )
        } else {
            // Parameter types mirror the Kotlin synthetic constructor: the three properties, an
            // int bitmask of defaulted arguments and the DefaultConstructorMarker.
            val localConstructor: Constructor<ProxyRegistrationDropSwapRequest> =
                    this.constructorRef
                            ?: ProxyRegistrationDropSwapRequest::class.java.getDeclaredConstructor(
                                    String::class.java,
                                    String::class.java, ProxyRegistrationDropSwapRequest.Data::class.java,
                                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                                // The lookup runs once per adapter; concurrent first calls may
                                // each look it up and store an equivalent constructor.
                                this.constructorRef = it
                            }
            // Each set bit in mask1 makes Kotlin use that parameter's default, so the null ssoId
            // passed here is replaced by the default; the trailing null fills the marker slot.
            return localConstructor.newInstance(
                    ssoId,
                    ssoToken,
                    data ?: throw Util.missingProperty("data_", "data", reader),
                    mask1,
                    null
            )
        }
    }

    /**
     * Volatile so a constructor cached by one thread is seen by others without locking.
     */
    @Volatile
    private var constructorRef: Constructor<ProxyRegistrationDropSwapRequest>? = null

    override fun toJson(writer: JsonWriter, request: ProxyRegistrationDropSwapRequest?) {
        // This adapter refuses a null request itself; callers needing nulls must wrap it with
        // nullSafe().
        if (request == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("sso_id")
        ssoIdAdapter.toJson(writer, request.ssoId)
        writer.name("sso_token")
        ssoTokenAdapter.toJson(writer, request.ssoToken)
        // Nested object is written by the Data adapter, which in turn writes the item lists.
        writer.name("data")
        dataAdapter.toJson(writer, request.data)
        writer.endObject()
    }

    /**
     * Label used when the adapter is printed, for example in Moshi error messages.
     */
    override fun toString(): String = buildString(54) {
        append("GeneratedJsonAdapter(").append("ProxyRegistrationDropSwapRequest").append(')')
    }
}
