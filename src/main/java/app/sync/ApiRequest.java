package app.sync;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import adapter.ResponseCallback;
import app.content.PreferenceStore;
import app.network.http.UriSanitizer;
import app.util.AppUtils;
import app.util.DateUtil;
import app.util.Logger;

import middleware.ResponseInterceptor;

import http.interceptors.ApiClient;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Issues HTTP requests.
 */
public class ApiRequest implements Runnable, Callback {

    private final static String LOG_TAG = "ApiRequest";

    /**
     * The application context.
     */
    protected final Context appContext;
    /**
     * The request URL.
     */
    protected final Uri url;
    /**
     * The app info provider.
     */
    protected final AppInfoProvider model;
    /**
     * The request builder instance.
     */
    protected final Request.Builder requestBuilder =
            new Request.Builder();
    /**
     * The shared http client instance.
     */
    protected static OkHttpClient sharedClient;
    /**
     * Whether or not to include the PID parameter
     * in the request
     */
    protected boolean includePid = false;
    /**
     * Whether to accept application/json responses
     */
    protected boolean acceptJson = false;
    /**
     * Parameter version to include.
     */
    private String versionParam = "version";
    /**
     * @see #withVersionKey(String)
     */
    private String versionKey;
    /**
     * The http method to use.
     */
    protected String httpMethod = "POST";
    /**
     * The middleware to call on responses
     */
    private ResponseInterceptor responseInterceptor;
    /**
     * Contains the given content type.
     */
    private String contentType = null;
    /***
     * The stored version number, if {@link #versionKey} is set.
     */
    private String storedVersion;
    /**
     * The callback for the response
     */
    protected ResponseCallback responseCallback = null;
    /**
     * The optional file to upload
     */
    private File uploadFile = null;
    /**
     * Optional raw request body
     */
    private String rawBody = null;
    /**
     * Optional JSON body
     */
    private JSONObject jsonBody = null;
    /**
     * The preference key where the time of the last
     * successful response will be persisted.
     */
    private String tokenKey;
    /**
     * The data key to be extracted from the root object
     */
    private String dataKey;
    /**
     * The built request body.
     */
    private RequestBody requestBody = null;
    /**
     * The parameters for the request
     */
    private Map<String, Object> params = new HashMap<>();

    /**
     * Creates a new request.
     *
     * @param appContext the context
     * @param method     the request URL
     * @param model      the info provider
     */
    protected ApiRequest(Context appContext, String method, AppInfoProvider model) {
        this.appContext = appContext;
        this.url = Uri.parse(method);
        this.model = model;
    }

    /**
     * Callback to implement when receiving an array response.
     */
    public interface ArrayCallback {
        /**
         * Called when the response is complete
         */
        void onResult(boolean succcess, ApiRequest request, JSONArray response);
    }

    /**
     * Callback to implement when receiving a object response.
     */
    public interface ObjectCallback {
        /**
         * Called when the response is complete
         */
        void onResult(boolean success, ApiRequest request, JSONObject response);
    }

    /**
     * Without a data key, the body must be a top-level JSON array. With one, it must be an object
     * whose array sits under that key. A missing key counts as a parse failure. An empty or null
     * body skips parsing, passes a null array and leaves the success flag as it came.
     */
    private void handleArrayResponse(ArrayCallback callback, boolean success, String res, boolean cacheHit) {
        JSONArray rsp2 = null;
        boolean s2 = success;
        if (AppUtils.isNotEmpty(res)) {
            try {
                if (AppUtils.isNotEmpty(dataKey)) {
                    JSONObject obj = new JSONObject(res);
                    rsp2 = obj.getJSONArray(dataKey);
                } else {
                    rsp2 = new JSONArray(res);
                }
            } catch (JSONException ex) {
                Logger.debug(LOG_TAG, "Error when parsing JSON Array: " + ex.getMessage() + " Response:" + res);
                s2 = false;
            }
        }
        callback.onResult(s2, this, rsp2);
    }

    /**
     * A missing data key is not an error here, unlike the array case; the root object is passed on
     * instead. An empty or null body gives a null object and keeps the incoming success flag.
     */
    private void handleObjectResponse(ObjectCallback callback, boolean success, String res, boolean cacheHit) {
        JSONObject rsp2 = null;
        boolean s2 = success;
        if (AppUtils.isNotEmpty(res)) {
            try {
                JSONObject obj = new JSONObject(res);
                rsp2 = obj;
                if (AppUtils.isNotEmpty(dataKey)) {
                    if (rsp2.has(dataKey)) {
                        rsp2 = rsp2.getJSONObject(dataKey);
                    }
                }
                // The version read from the response is persisted under the version key. It is
                // only picked up by requests built after the next withVersionKey call, since that
                // is where the stored value is read.
                if (AppUtils.isNotEmpty(versionKey)) {
                    if (rsp2.has(versionParam)) {
                        try {
                            PreferenceStore.getDefault().putString(versionKey,
                                    rsp2.getString(versionParam));
                        } catch (JSONException ex) {
                            Logger.debug(LOG_TAG, "Error when parsing the new version: " + ex.getMessage());
                            // The object is still delivered, but as a failure, when the version
                            // field cannot be read as a string.
                            s2 = false;
                        }
                    }
                }
            } catch (JSONException ex) {
                Logger.debug(LOG_TAG, "Error when parsing JSON Object: " + ex.getMessage() + " Response:" + res);
                s2 = false;
            }
        }
        callback.onResult(s2, this, rsp2);
    }

    /**
     * Set http parameters.
     *
     * @param map the map.
     * @return ourself
     */
    public ApiRequest withParams(Map<String, Object> map) {
        // This only sets a default. A content type set earlier, for example by setJsonBody, is
        // kept, so calling withParams before or after setJsonBody gives the same JSON body.
        if (contentType == null) {
            contentType = "application/x-www-form-urlencoded";
        }
        // The caller's map is kept, not copied. getParams later adds the version and pid entries
        // to it. A null map becomes an empty one, so params is never null.
        this.params = map == null ? new HashMap<>() : map;
        return this;
    }

    /**
     * Set version key
     *
     * @param key the key
     * @return ouselves
     */
    public ApiRequest withVersionKey(String key) {
        this.versionKey = key;
        // The stored version is read once, here, and sent as the version parameter on every later
        // build.
        storedVersion =
                PreferenceStore.getDefault().getString(key, null);
        return this;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        if (responseCallback != null) {
            // The third argument is passed as true here, as on every other completion path.
            responseCallback.onComplete(false, null, true);
        }
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

        // An interceptor that returns true takes the response over entirely. Neither the token
        // timestamp nor the callback is touched.
        int code = response.code();
        if (responseInterceptor != null) {
            if (responseInterceptor.intercept(code)) {
                return;
            }
        }
        boolean success = response.isSuccessful();
        if (success) {
            // The timestamp is written for any successful status, before the body is read. A body
            // that later fails to parse still counts as a successful response.
            if (AppUtils.isNotEmpty(tokenKey)) {
                PreferenceStore.getDefault().putString(tokenKey,
                        DateUtil.DateValue.now().toUtcDateTimeString());
            }
        }
        String body = null;
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            try {
                // The response body can only be consumed once. If it was already read, body stays
                // null and the callback still runs.
                body = responseBody.string();
            } catch (IllegalStateException e) {
                Logger.verbose(LOG_TAG,
                        UriSanitizer.sanitize(url) + ": " + e.getMessage());
            } catch (IOException e) {
                Logger.verbose(LOG_TAG,
                        UriSanitizer.sanitize(url) + ": " + e.getMessage());
                success = false;
            }
        }

        if (responseCallback != null) {
            responseCallback.onComplete(success, body, true);
        }
    }

    /**
     * Build the JSON body.
     *
     * @param params the params.
     * @return the built body.
     */
    @NonNull
    @SuppressWarnings("WeakerAccess")
    protected final RequestBody buildJsonBody(Map<String, Object> params,
                                              JSONObject json) {
        // Params are merged into the given object, so a jsonBody passed to setJsonBody gains these
        // keys. A param overwrites a key of the same name, and entries that JSONObject rejects are
        // dropped without notice.
        for (Map.Entry<String, Object> pair : params.entrySet()) {
            try {
                Object value = pair.getValue();
                json.put(pair.getKey(), value);
            } catch (JSONException ignored) {
            }
        }
        return RequestBody.create(json.toString(), ApiClient.JSON_MEDIA_TYPE);
    }

    /**
     * Build the form body.
     *
     * @param params the params.
     * @return the built body.
     */
    @Nullable
    protected final RequestBody buildFormBody(Map<String, Object> params) {
        MultipartBody.Builder builder =
                new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Null values are skipped rather than sent, so a key with a null value is absent from the
        // form.
        for (Map.Entry<String, Object> pair : params.entrySet()) {
            Object o = pair.getValue();
            if (o == null) {
                continue;
            }
            builder.addFormDataPart(pair.getKey(), pair.getValue().toString());
        }

        // The multipart body is written out in full once here. An IOException while writing yields
        // null, and callers then fall back to an empty or missing body.
        MultipartBody body = builder.build();
        try {
            Buffer sync = new Buffer();
            body.writeTo(sync);
            return RequestBody.create(sync.readByteArray(), body.contentType());
        } catch (IOException ignored) {
        }
        return null;
    }


    /**
     * Build request.
     *
     * @return the request object
     */
    @NonNull
    protected Request buildRequest() {
        // This header is added only when a JSON callback was registered before the request is
        // built.
        if (acceptJson) {
            requestBuilder.addHeader("Accept", "application/json");
        }

        // OkHttp rejects a body on GET and HEAD and requires one for the other methods. An unknown
        // method throws here, and execute reports that as a failed completion.
        switch (httpMethod) {
            case "HEAD":
            case "GET":
                requestBuilder.method(httpMethod, null);
                break;
            case "POST":
            case "DELETE":
            case "PUT":
            case "PATCH":
                // The body is built before the URL, so the body is already cached when a
                // subclass's buildUrl needs it, for example to measure its length.
                RequestBody body = getBody();
                if (body == null) {
                    // these methods need a non-null body
                    body = RequestBody.create(new byte[]{});
                }
                requestBuilder.method(httpMethod, body);
                break;

            default:
                throw new IllegalArgumentException(
                        "Unsupported HTTP method: " + httpMethod);
        }
        // buildUrl may throw IllegalStateException in EbApiRequest. Like every other failure here,
        // it ends up in execute's catch block.
        Uri build = buildUrl();
        String rt0 = build.toString();
        requestBuilder.url(rt0);
        return requestBuilder.build();
    }

    /**
     * Build http client.
     *
     * @return the client.
     */
    @NonNull
    protected OkHttpClient getClient() {
        // The client is created lazily and shared by every instance. The first caller's context
        // and model configure it for all later requests.
        if (sharedClient == null) {
            ApiClient.Builder b = new ApiClient.Builder();
            b.withDefaults()
                    .withAppHeaders(model, true)
                    .withHttpCache(appContext);
            sharedClient = b.build();
        }
        return sharedClient;
    }

    @Nullable
    protected RequestBody getBody() {
        // getParams runs even when a body is already cached, so the version and pid entries are
        // refreshed into the map on every call.
        Map<String, Object> params = getParams();
        // The first body built is cached and reused. A body set by setJsonArrayBody takes
        // precedence over everything below. The priority is JSON, then form, then file (which
        // needs a content type), then raw text.
        if (requestBody == null) {
            if ("application/json".equals(contentType)) {
                JSONObject json = jsonBody == null ? new JSONObject() : jsonBody;
                requestBody = buildJsonBody(params, json);
            } else if ("application/x-www-form-urlencoded".equals(contentType)) {
                requestBody = buildFormBody(params);
            } else if (uploadFile != null && contentType != null) {
                // A file is only sent when a content type is set, for example by setPngType;
                // otherwise this branch is skipped.
                requestBody = RequestBody.create(uploadFile,
                        MediaType.parse(contentType));
            } else if (rawBody != null) {
                MediaType type = null;
                if (contentType != null) {
                    type = MediaType.parse(contentType);
                }
                requestBody = RequestBody.create(rawBody, type);
            }
        }
        // fall back to a form body when parameters are present
        if (requestBody == null) {
            // With no params and no other body source, the result is null. POST-like methods then
            // send an empty body.
            if (!params.isEmpty()) {
                requestBody = buildFormBody(params);
            }
        }
        return requestBody;
    }

    /**
     * @return the parameters as a map.
     */
    @NonNull
    protected Map<String, Object> getParams() {
        if (AppUtils.isNotEmpty(storedVersion)) {
            params.put(versionParam, storedVersion);
        }
        // The pid is fetched from the app info each time the params are gathered.
        if (includePid) {
            params.put("pid", model.buildAppInfo().getDefaultEventCode());
        }
        return params;
    }

    /**
     * Build the request and enqueue it on the given client.
     *
     * @param client the client
     */
    public final void execute(OkHttpClient client) {
        // Everything from building the request to enqueueing it is caught. Any error, including a
        // missing token, reaches the callback as a failure without a body.
        try {
            Call c = client.newCall(buildRequest());
            c.enqueue(this);
        } catch (Throwable t) {
            Logger.verbose(LOG_TAG, "Error creating request: " +
                    UriSanitizer.sanitize(url));
            if (responseCallback != null) {
                responseCallback.onComplete(false, null, true);
            }
        }
    }

    /**
     * Build the URL uri
     *
     * @return uri
     */
    @NonNull
    public Uri buildUrl() {
        Uri.Builder rt = url.buildUpon();
        // Only GET and DELETE carry params in the query string; HEAD sends none. A null value is
        // appended as the text "null".
        if ("GET".equals(httpMethod) || "DELETE".equals(httpMethod)) {
            for (Map.Entry<String, Object> pair : getParams().entrySet()) {
                rt.appendQueryParameter(pair.getKey(), String.valueOf(pair.getValue()));
            }
        }
        return rt.build();
    }

    /**
     * Set json body.
     *
     * @param data the data
     * @return ourself
     */
    public ApiRequest setJsonBody(JSONObject data) {
        this.jsonBody = data;
        // This forces JSON even if withParams already set the form type.
        contentType = "application/json";
        return this;
    }

    /**
     * Set the callback
     *
     * @param callback the callback
     * @return ourself
     */
    public ApiRequest setArrayCallback(@NonNull final ArrayCallback callback) {
        // Each callback setter replaces the previous callback, so only the last one registered
        // receives the result.
        acceptJson = true;
        responseCallback = (s, r, c) -> handleArrayResponse(callback, s, r, c);
        return this;
    }

    /**
     * Set the callback
     *
     * @param callback the callback
     * @return ourself
     */
    public ApiRequest setObjectCallback(@NonNull final ObjectCallback callback) {
        acceptJson = true;
        responseCallback = (s, r, c) -> handleObjectResponse(callback, s, r, c);
        return this;
    }

    public static ApiRequest create(@NonNull Context context,
                                    @NonNull String method) {
        ProductCore productCore = ProductCore.getInstance();
        return new ApiRequest(context, method,
                productCore.getComponent(AppInfoProvider.class));
    }

    /**
     * Set the interceptor
     *
     * @param interceptor the interceptor
     * @return ourself
     */
    @NonNull
    public ApiRequest setResponseInterceptor(ResponseInterceptor interceptor) {
        this.responseInterceptor = interceptor;
        return this;
    }

    /**
     * Set optional inclusion of the PID
     */
    public ApiRequest includePidParam() {
        includePid = true;
        return this;
    }

    /**
     * Set the raw request body
     *
     * @param text the text
     * @return this instance
     */
    public ApiRequest setRawBody(String text) {
        this.rawBody = text;
        return this;
    }

    /**
     * Change content type to be JSON
     *
     * @return self
     */
    public ApiRequest setJsonType() {
        this.contentType = "application/json";
        return this;
    }

    /**
     * Change content type to be png
     *
     * @return self
     */
    public ApiRequest setPngType() {
        this.contentType = "image/png";
        return this;
    }

    /**
     * Change http method to be DELETE
     *
     * @return self
     */
    public ApiRequest delete() {
        this.httpMethod = "DELETE";
        return this;
    }

    /**
     * Change http method to be GET
     *
     * @return self
     */
    public ApiRequest get() {
        this.httpMethod = "GET";
        return this;
    }

    /**
     * @return get method
     */
    public String getMethod() {
        return this.httpMethod;
    }

    /**
     * Enqueue request.
     */
    public void enqueue() {
        // The request is built and sent on the network executor, not on the calling thread.
        AppExecutors.getNetwork().execute(this);
    }

    @Override
    public final void run() {
        execute(getClient());
    }

    /**
     * Set the file to upload
     *
     * @param file the file
     * @return self
     */
    public ApiRequest setFile(File file) {
        this.uploadFile = file;
        return this;
    }

    /**
     * Add custom header
     *
     * @param key   the key
     * @param value the value
     * @return self
     */
    public ApiRequest addHeader(String key, String value) {
        requestBuilder.addHeader(key, value);
        return this;
    }

    /**
     * Set JSON array body
     *
     * @param data the data
     * @return this instance
     */
    public ApiRequest setJsonArrayBody(JSONArray data) {
        // This fixes the cached body directly. getBody then ignores the content type, params and
        // other body sources. A null array throws here.
        requestBody = RequestBody.create(data.toString(), ApiClient.JSON_MEDIA_TYPE);
        return this;
    }

    /**
     * Set optional parameter key to store the request response time
     *
     * @param key the key
     * @return self
     */
    public ApiRequest setTokenKey(String key) {
        this.tokenKey = key;
        return this;
    }
}
