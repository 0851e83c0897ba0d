/*
 * Runs one HTTP exchange per instance on the thread that calls run, then passes a boolean outcome
 * to the subclass's onResult. runRequest2 takes the URL from the url field or else from getUrl. It
 * upgrades http to https for hosts with a registered pin, opens a connection from the OkHttp-based
 * client settings, writes an optional body from getRequestBody and sorts the reply into success or
 * failure. Subclasses hook in, in this order: setRequestHeaders, getRequestBody,
 * handleResponseCode, then shouldReadResponse and onRead for successes or onHttpError for
 * failures. The response code, error message, error text and a RequestStatus live in fields that
 * hooks and callers read back through the getters.
 */
package app.sync;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import io.sentry.instrumentation.file.SentryFileInputStream;

import app.content.ModelBootstrap;

import app.network.http.HeaderProvider;
import app.network.http.SslPinningRegistry;
import app.network.http.UriSanitizer;

import http.interceptors.ApiClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import okio.Okio;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

import app.util.AppUtils;
import app.util.Logger;

/**
 * Each run overwrites the result fields, and a followed 302 leaves url set to the redirect target,
 * so a later run of the same instance goes straight to that target.
 */
@Deprecated
public abstract class HttpRequest implements Runnable {

    private String errorMessage;
    /**
     * Boxed so that an unset code stays null; getResponseCode reports null as 0.
     */
    private Integer responseCode;
    /**
     * Holds error-stream text or an exception message, not the success body; getBody turns null
     * into an empty string.
     */
    private String responseBody;
    private RequestStatus status;
    private Date startTime;
    /**
     * Set only when the try block finishes without an exception or early return, so after a
     * failure it keeps the value from an earlier run, or null.
     */
    private Long elapsedMillis;
    /**
     * Milliseconds, applied to every connection by applyTimeouts; 20000 means 20 seconds for
     * connect and for read.
     */
    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    /**
     * When non-null this takes precedence over getUrl; runRequest2 also writes the Location of a
     * 302 here.
     */
    protected String url;

    protected final HeaderProvider headers;
    private final SslPinningRegistry hostResolver;
    /**
     * Passed to each new ClientUrlConnection; built once per instance with certificate pinning and
     * an HTTP cache tied to the app context.
     */
    protected OkHttpClient.Builder clientConfig;

    protected final AppInfoProvider store;
    protected String eventTitle = "";

    /**
     * Uses an empty event title when there is no app context, and takes the info provider and pin
     * registry from the ProductCore component registry.
     */
    public HttpRequest() {
        this(Controller.getAppContext() == null ? "" : ModelBootstrap.getEventTitle(),
                ProductCore.getInstance().getComponent(AppInfoProvider.class),
                ProductCore.getInstance().getComponent(SslPinningRegistry.class));
    }

    public HttpRequest(String eventTitle, AppInfoProvider store, SslPinningRegistry hostResolver) {
        clientConfig = new ApiClient.Builder()
                .withCertificatePinning(new CertificatePinner.Builder())
                .withHttpCache(Controller.getAppContext())
                .createClientBuilder();
        this.eventTitle = eventTitle;
        headers = new HeaderProvider(store);
        this.store = store;
        this.hostResolver = hostResolver;
    }

    /**
     * Builds one multipart file part: a CRLF, a disposition header naming the field and a file
     * fieldName.jpg, a blank line, the bitmap as JPEG at quality 100, then a CRLF and the
     * delimiter '--**********', which also opens the next part. For the field photo the header
     * reads name="photo"; filename="photo.jpg". The part gets no Content-Type line.
     */
    protected byte[] encodeBitmapPart(String fieldName, Bitmap bitmap) throws IOException {
        String header = "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fieldName + ".jpg\"";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write("\r\n".getBytes());
        baos.write(header.getBytes());
        baos.write("\r\n".getBytes());
        baos.write("\r\n".getBytes());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        baos.write("\r\n".getBytes());
        baos.write("--".getBytes());
        baos.write("**********".getBytes());
        return baos.toByteArray();
    }

    /**
     * Text version of encodeBitmapPart with the same framing, encoded as UTF-8. For field a with
     * value b it yields a CRLF, the header, two CRLFs, b, a CRLF and the delimiter.
     */
    protected byte[] encodeTextPart(String fieldName, String value) throws UnsupportedEncodingException {
        String header = "Content-Disposition: form-data; name=\"" + fieldName + "\";";
        String body = "\r\n" + header + "\r\n" + "\r\n" + value + "\r\n--**********";
        return body.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Turns on automatic redirect following and applies both timeouts; runRequest2 calls it on
     * every connection before the headers are set.
     */
    protected void applyTimeouts(HttpURLConnection conn) {
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
    }

    protected boolean setRequestHeaders(HttpURLConnection conn) throws IOException {
        addHeaders(conn);
        conn.setRequestProperty("Accept", "*/*");
        return false;
    }

    /**
     * Returns a captured error text if there is one. Otherwise it reads the input stream fully as
     * UTF-8, wrapping it in GZIPInputStream when Content-Encoding is exactly gzip. A null stream
     * gives null. An IOException from getInputStream, which HttpURLConnection throws for 4xx and
     * 5xx codes, goes to the caller.
     */
    protected String readResponseBody(HttpURLConnection conn) throws IOException {
        String s = getBody();
        if (TextUtils.isEmpty(s)) {
            InputStream in0 = conn.getInputStream();
            if (in0 != null) {
                in0 = !TextUtils.equals(conn.getHeaderField("Content-Encoding"), "gzip") ? in0 : new GZIPInputStream(in0);
                try (okio.BufferedSource buff = Okio.buffer(Okio.source(in0))) {
                    return buff.readUtf8();
                }
            }
            s = null;
        }
        return s;
    }

    /**
     * Records the start time, runs the request synchronously on the current thread and passes its
     * outcome to onResult.
     */
    @Override
    public final void run() {
        startTime = new Date();
        onResult(runRequest2());
    }

    // Adds the provider's headers only for the service's own hosts
    public final void addHeaders(HttpURLConnection connection) {
        // Matches the exact host or a dot-prefixed suffix, so api.primary-service.example
        // qualifies but otherprimary-service.example does not; an empty host gets no headers.
        String host = connection.getURL().getHost();
        if (AppUtils.isNotEmpty(host) && (host.equals("primary-service.example") || host.endsWith(".primary-service.example") || host.equals("secondary-service.example") || host.endsWith(".secondary-service.example"))) {
            // Builds a new HeaderProvider from store on each call instead of using the headers
            // field.
            for (Map.Entry<String, String> entry : new HeaderProvider(store).buildHeaders().entrySet()) {
                connection.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Receives the result of runRequest2; on the success paths onRead or handleResponseCode has
     * already run.
     */
    protected abstract void onResult(boolean success);

    protected boolean runRequest2() {
        // Used in log lines when a failure happens before the sanitized URL is known.
        String serviceUrl = "<unknown>";
        ClientUrlConnection connection = null;
        boolean success;

        try {
            String requestUrl = url;
            // url comes first, so a redirect target stored by the 302 branch drives the recursive
            // retry.
            if (requestUrl == null) {
                requestUrl = getUrl();
            }

            // A null or empty URL is logged and counted as failure without changing the status,
            // code or message.
            if (TextUtils.isEmpty(requestUrl)) {
                Logger.info("HttpRequest", "Request is missing a URL");
                return false;
            }

            Uri uri = Uri.parse(requestUrl
                    .replaceAll(" ", "%20")
                    .replaceAll("\n", ""));

            // Force https scheme for known pinned hosts
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (AppUtils.isNotEmpty(host) &&
                    "http".equals(scheme) &&
                    hostResolver.findPin(host) != null) {
                uri = uri.buildUpon().scheme("https").build();
            }

            // Log lines use this sanitized form from here on.
            serviceUrl = UriSanitizer.sanitize(uri);
            // The clock starts before the body is built, so the elapsed time includes building and
            // uploading the body.
            long startMs = System.currentTimeMillis();
            Object param = getRequestBody();
            // An empty-string body counts as success without opening a connection or touching any
            // result field.
            if (param != null && "".equals(param)) {
                return true;
            }
            // Installs a process-wide cookie store that accepts all cookies, replacing any default
            // handler on every run.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

            // DELETE is set here only when getMethod names it. Otherwise the method is set only
            // when a body exists, so a request without a body keeps the connection's default
            // method.
            HttpMethod method = HttpMethod.DELETE;
            connection = new ClientUrlConnection(new URL(uri.toString()), clientConfig);
            applyTimeouts(connection);
            setRequestHeaders(connection);
            if (method.name().equals(getMethod())) {
                connection.setRequestMethod(method.name());
            }
            // With a body, the method from getMethod (POST by default) is applied and output is
            // enabled before anything is written.
            if (param != null) {
                connection.setRequestMethod(getMethod());
                connection.setDoOutput(true);
                byte[] bytesToWrite = null;
                // Strings use the platform default charset and are written after the type checks.
                if (param instanceof String) {
                    bytesToWrite = ((String) param).getBytes();
                } else if (param instanceof Map) {
                    // Map bodies are streamed as multipart. The opening '--' and boundary are
                    // written here, and each part adds its own closing delimiter. After the loop,
                    // only '--' and a CRLF are needed to turn the last delimiter into the final
                    // one. Entries whose values are neither Bitmap nor String are skipped.
                    String boundary = "**********";
                    connection.setRequestProperty("Content-Type", "multipart/form-data; charset=UTF-8; boundary=" + boundary);
                    DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                    Map p = (Map) param;
                    out.writeBytes("--");
                    out.writeBytes(boundary);
                    for (Object k : p.keySet()) {
                        String fieldName = k.toString();
                        // The value is looked up by the key's string form.
                        Object val = p.get(fieldName);
                        if (val instanceof Bitmap) {
                            Bitmap bitmap = (Bitmap) val;
                            byte[] bytes = encodeBitmapPart(fieldName, bitmap);
                            out.write(bytes);

                        } else if (val instanceof String) {
                            String v = (String) val;
                            byte[] bytes = encodeTextPart(fieldName, v);
                            out.write(bytes);
                        }
                    }
                    out.writeBytes("--");
                    out.writeBytes("\r\n");
                    out.flush();
                    out.close();

                } else if (param instanceof File) {
                    File input = (File) param;

                    // The Sentry factory wraps the file stream for file-I/O tracking. The file is
                    // copied in chunks of up to 512000 bytes, with a flush after each chunk; a
                    // read that returns 0 also ends the loop.
                    FileInputStream inputStream = SentryFileInputStream.Factory.create(new FileInputStream(input), input);
                    byte[] buffer = new byte[512000];
                    int read;
                    // write file to stream
                    while ((read = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        connection.getOutputStream().write(buffer, 0, read);
                        connection.getOutputStream().flush();
                    }
                }
                if (bytesToWrite != null) {
                    connection.getOutputStream().write(bytesToWrite);
                }
            }

            connection.connect();

            int responseCode = connection.getResponseCode();
            setResponseCode(responseCode);
            // The status-line message is stored even on success; when it is empty,
            // readErrorMessage on the connection supplies it.
            String responseMessage = connection.getResponseMessage();
            if (!responseMessage.isEmpty()) {
                setErrorMessage(responseMessage);
            } else {
                setErrorMessage(connection.readErrorMessage());
            }
            // Clears text left over from an earlier run before this response is examined; status
            // type 4 marks that a response code was obtained.
            responseBody = null;
            status = new RequestStatus(4, responseCode);
            // If handleResponseCode returns true it owns the response: no redirect, error-body
            // read, onRead or onHttpError follows.
            if (handleResponseCode(responseCode, connection)) {
                success = true;
            } else {
                // A 302 is followed here only when the URL came from getUrl. The Location is
                // stored in url and runRequest2 recurses. Because url is then non-null, a second
                // 302 is not followed and counts as success through isSuccessful.
                if (responseCode == 302 && url == null) {
                    String redirectURL = connection.getHeaderField("Location");
                    if (AppUtils.isNotEmpty(redirectURL)) {
                        url = redirectURL;
                        connection.disconnect();
                        return runRequest2();
                    }
                }
                // Loads the error stream into responseBody before branching, so onRead and
                // onHttpError can see it through getBody.
                readErrorBody(connection);
                if (isSuccessful()) {
                    // If shouldReadResponse returns false, a 2xx or 302 counts as failure and
                    // onRead is not called.
                    if (shouldReadResponse(connection)) {
                        onRead(connection);
                        success = true;
                    } else {
                        success = false;
                    }
                } else {
                    onHttpError(connection);
                    Logger.error("HttpRequest", "Accessing " + serviceUrl + ": HTTP Error " + getResponseCode() + " - " + getErrorMessage() + " - " + (responseBody != null ? responseBody : ""));
                    success = false;
                }
            }

            long endTime = System.currentTimeMillis();
            elapsedMillis = endTime - startMs;
        } catch (SocketTimeoutException timeoutException) {
            status = new RequestStatus(0, -1);
            Logger.error("HttpRequest", "msg: timed out runRequest(" + serviceUrl + ") threw: " + timeoutException);
            setErrorMessage("Connection timed out");
            success = false;
            return success;
        } catch (MalformedURLException malformedException) {
            status = new RequestStatus(1, -1);
            Logger.logError("HttpRequest", "msg: malformed URL: " + serviceUrl, malformedException);
            setErrorMessage("Connection timed out");
            success = false;
            return success;
        } catch (SSLException sslException) {
            status = new RequestStatus(5, -1);
            Logger.error("HttpRequest", "Error runRequest(" + serviceUrl + ") threw: " + sslException);
            setErrorMessage(sslException.getMessage());
            success = false;
            return success;
        } catch (IOException ioException) {
            status = new RequestStatus(2, -1);
            Logger.error("HttpRequest", "msg: error runRequest(" + serviceUrl + ") threw: " + ioException);
            // in some cases, the response code can be requested
            if (connection != null) {
                // A response code can still be available after a failed read, for example when
                // getInputStream threw for a 4xx; a failure here is only logged.
                try {
                    setResponseCode(connection.getResponseCode());
                } catch (IOException e) {
                    Logger.logError("HttpRequest", "runRequest", ioException);
                }
            }
            // The server's error body is preferred; without one, the exception message is stored
            // as the body text.
            if (connection != null && (connection.getErrorStream() != null)) {
                readErrorBody(connection);
            } else {
                responseBody = ioException.getMessage();
            }
            // in some cases, the body can be requested
            if (getResponseCode() != 0 || !TextUtils.isEmpty(getBody())) {
                // onRead gets a chance to handle partial results whenever a code or some text
                // exists; its IOException is logged, not rethrown.
                try {
                    onRead(connection);

                } catch (IOException e) {
                    Logger.logError("HttpRequest", "runRequest", e);
                }
            }
            success = false;
            return success;

        } catch (Throwable throwable) {
            status = new RequestStatus(3, -1);
            Logger.error("HttpRequest", "msg: runRequest(" + serviceUrl + ") threw: " + throwable);
            setErrorMessage(throwable.getMessage());
            // connection is null when the failure came before the connection was created; the
            // fallback message is used only if the throwable had none.
            if (connection == null && this.getErrorMessage() == null) {
                setErrorMessage("Connection timed out");
            }
            success = false;
            return success;

        } finally {
            // Runs on every path, including the early returns in the catch blocks and after a
            // redirect retry, whose earlier connection was already disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return success;
    }

    /**
     * Called while the connection is still open, before the finally block disconnects it, so
     * implementations can read its streams.
     */
    protected abstract void onRead(HttpURLConnection urlConnection) throws IOException;

    protected void onHttpError(HttpURLConnection urlConnection) {

    }

    protected boolean shouldReadResponse(HttpURLConnection urlConnection) throws IOException {
        return true;
    }

    protected boolean handleResponseCode(int responseCode, HttpURLConnection urlConnection) throws IOException {
        return false;
    }

    /**
     * null means no body, and an empty String means skip the network and report success. String,
     * Map and File are the other types runRequest2 writes.
     */
    protected Object getRequestBody() throws IOException {
        return null;
    }

    protected final void setErrorMessage(String s) {
        this.errorMessage = s;
    }

    protected final void setResponseCode(int i) {
        responseCode = Integer.valueOf(i);
    }

    /**
     * Read failures are logged and swallowed, leaving responseBody unchanged.
     */
    protected final void readErrorBody(HttpURLConnection urlConnection) {
        if(urlConnection!=null) {
            InputStream errorStream = urlConnection.getErrorStream();
            if (errorStream != null) {
                try {
                    try (okio.BufferedSource buff = Okio.buffer(Okio.source(errorStream))) {
                        responseBody = buff.readUtf8();
                    }
                } catch (IOException io) {
                    Logger.logError("HttpRequest", "HttpRequest", io);
                }
            }
        }

    }

    public abstract String getUrl();

    /**
     * Returns getUrl and ignores any url set directly or by a redirect.
     */
    public String getRequestUrl() {
        return getUrl();
    }

    /**
     * Never null, which lets readResponseBody and the I/O branch check it with isEmpty.
     */
    public final String getBody() {
        return this.responseBody == null ? "" : this.responseBody;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }

    public final int getResponseCode() {
        return this.responseCode == null ? 0 : this.responseCode;
    }

    /**
     * 2xx codes and 302 count as success; for example 204 and 302 pass, while 301 and 304 do not.
     */
    protected boolean isSuccessful() {
        int responseCode = getResponseCode();
        return responseCode >= 200 && responseCode < 300 || responseCode == 302;
    }

    /**
     * Used as the method whenever a body is sent, and compared with DELETE for requests without a
     * body.
     */
    public String getMethod() {
        return HttpMethod.POST.name();
    }

    public enum HttpMethod {
        PUT, GET, POST, DELETE, HEAD, TRACE, CONNECT, OPTIONS
    }

    /**
     * Plain value holder: type is one of the values assigned in runRequest2, and code is the HTTP
     * code or -1.
     */
    public static class RequestStatus {
        public int type;
        public int code;

        public RequestStatus(int type, int code) {
            this.type = type;
            this.code = code;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RequestStatus that = (RequestStatus) o;

            if (type != that.type) return false;
            return code == that.code;
        }

        @Override
        public int hashCode() {
            // For example, type 4 and code 200 hash to 31*4+200 = 324.
            int result = type;
            result = 31 * result + code;
            return result;
        }
    }
}
