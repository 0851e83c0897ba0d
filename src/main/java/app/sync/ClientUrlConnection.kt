/*
 * Adapts an OkHttp client to the HttpURLConnection API. Setters collect headers and options into a
 * request builder and a client builder, and bytes written through getOutputStream collect in an
 * in-memory buffer. connect builds both, executes the call synchronously and keeps the response,
 * which every status, header and body reader then uses. Options and body must be set before the
 * first connect, because only that call builds the client and request; later changes to the
 * builders are not used by the stored call.
 */
package app.sync

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import okio.Buffer
import okio.BufferedSink
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class ClientUrlConnection(
  url: URL,
  private val clientBuilder: OkHttpClient.Builder
) : HttpURLConnection(url) {
  /**
   * Collects URL, headers and cache control, plus the method and body when connect runs.
   */
  private val requestBuilder: Request.Builder = Request.Builder().url(url)
  /**
   * Guards connect so only the first caller builds and executes the call; later calls return at
   * once.
   */
  private val connectStarted = AtomicBoolean()
  private lateinit var call: Call
  /**
   * Null until execute returns in connect; checkedResponse turns null into an IOException.
   */
  private var response: Response? = null

  /**
   * Holds the request built during connect, read through the request getter.
   */
  private var requestvar: Request? = null

  /**
   * Receives everything written through getOutputStream; the request body drains it on send, so
   * its size is the content length.
   */
  private val outputBuffer = Buffer() // Possibly empty.

  // The built request once connected, otherwise a snapshot of the builder.
  private val request: Request
    get() = requestvar ?: requestBuilder.build()

  /**
   * getResponseMessage, getHeaderField and getHeaderFields do not call connect, so reading them
   * first throws an IOException here.
   */
  @get:Throws(IOException::class)
  private val checkedResponse: Response
    get() = response ?: throw IOException("No response")

  /**
   * Returns true if the response carries a body. For status codes that normally have no body,
   * the Content-Length and Transfer-Encoding headers decide.
   */
  private fun hasResponseBody(res: Response): Boolean {
    // HEAD requests never yield a body regardless of the response headers.
    if (res.request.method == "HEAD") {
      return false
    }

    // Parsed as code < 100 or (code >= 200 and not 204 or 304), since && binds tighter than ||;
    // e.g. 404 returns true here, while 204, 304 and 1xx codes fall through to the header check.
    if (res.code < 100
      || res.code >= HttpURLConnection.HTTP_OK
      && res.code != HttpURLConnection.HTTP_NO_CONTENT
      && res.code != HttpURLConnection.HTTP_NOT_MODIFIED
    ) {
      return true
    }

    // If the Content-Length or Transfer-Encoding headers disagree with the response code, the
    // response is malformed. For best compatibility, we honor the headers.
    if (res.headers.get("Content-Length")?.toLongOrNull() == -1L || "chunked".equals(
        res.header("Transfer-Encoding"),
        ignoreCase = true
      )
    ) {
      return true
    }

    return false
  }

  override fun connect() {
    // getAndSet is atomic, so two threads calling connect cannot both execute the call.
    if (connectStarted.getAndSet(true)) {
      return
    }

    // Sets the inherited connected flag before the call runs, so it stays true even if execute
    // throws.
    super.connected = true

    if (super.doOutput) {
      requestBuilder.method(super.method, object : RequestBody() {
        override fun contentType(): MediaType? {
          // Reads the built request's Content-Type header, so the type follows whatever
          // setRequestProperty set before connect; an unparsable value yields null.
          val contentType = request.headers.get("Content-Type")
          return contentType?.toMediaTypeOrNull()
        }

        // Length equals the bytes buffered so far, which is why all output must be written before
        // connect.
        override fun contentLength(): Long {
          return outputBuffer.size
        }

        // One-shot because writeAll empties the buffer, so the same bytes cannot be sent twice.
        override fun isOneShot(): Boolean {
          return true
        }

        @Throws(IOException::class)
        override fun writeTo(sink: BufferedSink) {
          sink.writeAll(outputBuffer)
        }
      })
    }

    // Built before newCall so that the request getter, and the body's contentType, see the final
    // headers.
    this.requestvar = requestBuilder.build()
    // A new client is built here from the builder, picking up any timeouts and redirect setting
    // applied before connect.
    this.call = clientBuilder.build().newCall(request)
    // Blocks the calling thread until the response arrives; an IOException propagates and leaves
    // response null.
    this.response = call.execute()
  }

  override fun disconnect() {
    // call is lateinit, so this check avoids an exception when disconnect runs before connect.
    if (this::call.isInitialized) {
      call.cancel()
    }
    if (response != null) {
      response!!.closeQuietly()
    }
  }

  /**
   * Returns the error message if present, and an empty string in any other situation.
   *
   *
   * The actual message is embedded in a JSON response with the key 'msg' within the body of the
   * response.
   */
  fun readErrorMessage(): String {
    // Starts null; the final return maps null to an empty string.
    var result: String? = null
    // Local copy of the response, so the catch block can tell whether it was obtained before the
    // failure.
    var response: Response? = null

    try {
      response = this.checkedResponse

      // Peek at the body without consuming it.
      val body: String? = response.peekBody(Long.MAX_VALUE).string()
      // Takes the msg key; e.g. a body of {"msg":"Bad token"} yields "Bad token", while a body
      // that is not a JSON object throws and lands in the catch.
      result =
        JSONObject(body).optString("msg")

      // A missing or blank msg falls back to the HTTP reason phrase.
      if (result.isNullOrBlank()) {
        result = response.message
      }
    } catch (e: Exception) {
      if (response != null) {
        result = response.message
      }
    }

    return if ((result != null)) result else ""
  }

  override fun getErrorStream(): InputStream? {
    var errorStream: InputStream? = null
    // Sends the request if it has not run yet, so this can be the first call on the connection.
    connect()
    try {
      val response = this.checkedResponse
      // Only unsuccessful responses that carry a body give a stream; a 2xx response or a bodiless
      // error returns null.
      if (this.hasResponseBody(response) && !response.isSuccessful) {
        val body = response.body
        if (body != null) {
          errorStream = body.byteStream()
        }
      }
    } catch (ignored: IOException) {
    }

    return errorStream
  }

  override fun getHeaderField(name: String?): String? {
    if (name == null) return null

    // OkHttp matches the name case-insensitively and returns the last value for a repeated header.
    return this.checkedResponse.header(name)
  }

  @Throws(IOException::class)
  override fun getInputStream(): InputStream {
    // Returns the body stream whatever the status code, unlike getErrorStream.
    connect()
    val body = checkedResponse.body
    if (body != null) {
      val inputStream = body.byteStream()
      if (inputStream != null) {
        return inputStream
      }
    }
    // Thrown with no message when the response has no body.
    throw IOException()
  }

  override fun setConnectTimeout(timeoutMillis: Int) {
    super.setConnectTimeout(timeoutMillis)
    // Only affects the client built at connect, so it must precede connect.
    clientBuilder.connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  override fun setInstanceFollowRedirects(followRedirects: Boolean) {
    super.setInstanceFollowRedirects(followRedirects)
    clientBuilder.followRedirects(followRedirects)
  }

  override fun setReadTimeout(timeoutMillis: Int) {
    super.setReadTimeout(timeoutMillis)
    clientBuilder.readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
  }

  override fun setUseCaches(useCaches: Boolean) {
    super.setUseCaches(useCaches)
    // Passing true leaves any no-cache directive already on the builder in place.
    if (!useCaches) {
      requestBuilder.cacheControl(CacheControl.Builder().noCache().build())
    }
  }

  override fun getHeaderField(pos: Int): String? {
    val headers = this.checkedResponse.headers
    // Out-of-range indexes, including negatives, return null rather than throwing.
    return if (pos in 0 until headers.size) headers.value(pos) else null
  }

  override fun addRequestProperty(
    field: String?,
    newValue: String?
  ) {
    // Null names or values are ignored silently instead of throwing.
    if (field == null) return
    if (newValue == null) return

    // addHeader appends, so repeated calls keep every value; setRequestProperty replaces instead.
    requestBuilder.addHeader(field, newValue)
  }

  override fun getHeaderFieldKey(position: Int): String? {
    val headers = this.checkedResponse.headers
    return if (position in 0 until headers.size) headers.name(position) else null
  }

  override fun getHeaderFields(): Map<String, List<String>> {
    // toMap copies OkHttp's multimap into a separate map.
    return this.checkedResponse.headers.toMultimap().toMap()
  }

  @Throws(IOException::class)
  override fun getOutputStream(): OutputStream {
    // Never connects; bytes must be written here before connect for them to be sent.
    return outputBuffer.outputStream()
  }

  override fun getRequestProperties(): Map<String, List<String>> {
    // Before connect this reflects a fresh build of the builder; after it, the request actually
    // sent.
    return this.request.headers.toMultimap()
  }

  override fun getRequestProperty(field: String?): String? {
    if (field == null) return null

    return this.request.headers[field]
  }

  /**
   * Returns the HTTP status code from the response.
   */
  @Throws(IOException::class)
  override fun getResponseCode(): Int {
    connect()
    return this.checkedResponse.code
  }

  @Throws(IOException::class)
  override fun getResponseMessage(): String? {
    return this.checkedResponse.message
  }

  override fun setRequestProperty(field: String?, newValue: String?) {
    if (field == null) return
    if (newValue == null) return

    // header replaces any existing values for this name.
    requestBuilder.header(field, newValue)
  }

  override fun toString(): String {
    return this.request.toString()
  }

  override fun usingProxy(): Boolean {
    // Builds a throwaway client just to read the configured proxy; null means no explicit proxy
    // was set.
    return clientBuilder.build().proxy != null
  }
}
