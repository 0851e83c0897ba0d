/*
 * Converts ProxyRegistrationRequest to and from a JSON object with keys sso_id, sso_token and
 * data, passing each value to a per-property adapter from the Moshi instance. fromJson reads the
 * keys into locals in any order and records in mask0 whether sso_id and sso_token were seen. It
 * then builds the object through the regular constructor or, if either key was absent, through a
 * defaults constructor that is looked up by reflection and cached in constructorRef.
 */
package com.pritelor.proxy.registration.request

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ProxyRegistrationRequestJsonAdapter(moshi: Moshi) :
  JsonAdapter<ProxyRegistrationRequest>() {
  /**
   * Filled on the first fallback lookup so later reads skip reflection; volatile so a value stored
   * by one thread is seen by others.
   */
  @Volatile
  private var constructorRef: Constructor<ProxyRegistrationRequest>? = null

  /**
   * selectName returns 0, 1 or 2 for these keys in this order, and -1 for any other key.
   */
  private val options: JsonReader.Options =
    JsonReader.Options.of("sso_id", "sso_token", "data")

  private val ssoIdAdapter: JsonAdapter<String> =
    moshi.adapter(String::class.java, emptySet(), "ssoId")

  private val ssoTokenAdapter: JsonAdapter<String?> =
    moshi.adapter(String::class.java, emptySet(), "ssoToken")

  private val dataAdapter: JsonAdapter<ProxyRegistrationRequest.Data> =
    moshi.adapter(ProxyRegistrationRequest.Data::class.java, emptySet(), "data")

  override fun toString(): String = buildString(
    "GeneratedJsonAdapter(".length +
      "ProxyRegistrationRequest".length +
      ")".length,
    builderAction =
      {
        append("GeneratedJsonAdapter(")
        append("ProxyRegistrationRequest")
        append(')')
      }
  )

  override fun fromJson(
    reader: JsonReader
  ): ProxyRegistrationRequest {
    reader.beginObject() // <-- Start reading request body
    // Each cleared bit marks a property with a default value that was read
    var mask0 = -1
    var ssoId: String? = null
    var ssoToken: String? = null
    var data: ProxyRegistrationRequest.Data? = null

    fun marshall(marshallResult: JsonReader.() -> Unit) = reader.apply(marshallResult)

    while (reader.hasNext()) {
      marshall {
        when (selectName(options)) {
          0 -> {
            ssoId = ssoIdAdapter.fromJson(this) ?: throw Util.unexpectedNull(
              "ssoId",
              "sso_id",
              this
            )
            // Bit 0 is cleared only after a non-null ssoId is stored, which lets the fast path
            // cast ssoId to String.
            mask0 = mask0 and 1.inv()
          }
          1 -> {
            // A JSON null for sso_token is accepted and still clears bit 1.
            ssoToken = ssoTokenAdapter.fromJson(this)
            mask0 = mask0 and 2.inv()
          }
          // data never touches the mask, so its absence is caught only when the object is built.
          2 -> data = dataAdapter.fromJson(this) ?: throw Util.unexpectedNull(
            "data_",
            "data",
            this
          )
          -1 -> {
            // selectName does not consume an unmatched name, so the name and then its whole value
            // are skipped.
            skipName()
            skipValue()
          }
        }
      }
    }
    reader.endObject() // <-- Stop reading request body
    // -4 means bits 0 and 1 are both cleared: -1 becomes -2 after sso_id, then -4 after sso_token.
    if (mask0 == -4) {
      return ProxyRegistrationRequest(
        ssoId = ssoId as String,
        ssoToken = ssoToken,
        data = data ?: throw Util.missingProperty("data_", "data", reader)
      )
    }
    // Some defaulted properties are missing: use the synthetic defaults constructor
    val localConstructor = constructorRef
      ?: ProxyRegistrationRequest::class.java.getDeclaredConstructor(
        String::class.java,
        String::class.java,
        ProxyRegistrationRequest.Data::class.java,
        Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER
      ).also { constructorRef = it }
    // Each bit still set in mask0 makes this constructor use that parameter's default. For
    // example, mask0 = -2 when sso_token was absent. The trailing null fills the marker parameter.
    return localConstructor.newInstance(
      ssoId,
      ssoToken,
      data ?: throw Util.missingProperty("data_", "data", reader),
      mask0,
      null
    )
  }

  override fun toJson(
    writer: JsonWriter,
    value: ProxyRegistrationRequest?
  ) {
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject() // <-- Start writing request body
    // Keys are always written in this order, whatever order they were read in.
    writer.name("sso_id")
    ssoIdAdapter.toJson(writer, value.ssoId)
    writer.name("sso_token")
    ssoTokenAdapter.toJson(writer, value.ssoToken)
    writer.name("data")
    dataAdapter.toJson(writer, value.data)
    writer.endObject() // <-- Stop writing request body
  }
}
