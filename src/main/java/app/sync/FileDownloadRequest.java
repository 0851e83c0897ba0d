package app.sync;

import android.text.TextUtils;

import app.adapter.BooleanCallback;
import app.adapter.ProgressListener;

import io.sentry.instrumentation.file.SentryFileInputStream;
import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

import app.util.AppUtils;
import app.util.HashUtil;
import app.util.Logger;

@Deprecated
public class FileDownloadRequest extends HttpRequest {
    private BooleanCallback listener;
    /**
     * Range header value such as "bytes=400-", set only by runRequest2 when resuming; while
     * non-null it replaces the conditional headers.
     */
    private String range;
    /**
     * When true, an Authorization header is sent from authToken or from the stored "Sync_token"
     * preference.
     */
    private boolean sendAuthorization;
    /**
     * Substring the lower-cased response Content-Type must contain; null or empty accepts every
     * response.
     */
    private String contentType;
    private final File file;
    /**
     * Final and set to true by both constructors, so conditional headers are used whenever no
     * Range is set.
     */
    private final boolean useConditionalHeaders;
    private final String url;
    private final ProgressListener progressListener;
    /**
     * Token set through setAuthToken; when non-empty it takes precedence over the stored
     * preference.
     */
    private String authToken;

    /**
     * Sends no authorization and no content-type check.
     */
    public FileDownloadRequest(File file, String url, ProgressListener progressListener) {
        this.file = file;
        this.url = url;
        this.progressListener = progressListener;
        this.sendAuthorization = false;
        this.useConditionalHeaders = true;
    }

    /**
     * Delegates first so the file, URL and listener are set before authorization and the expected
     * type are applied.
     */
    public FileDownloadRequest(File file, String url, ProgressListener progressListener, boolean sendAuthorization, String contentType) {
        this(file, url, progressListener);
        this.sendAuthorization = sendAuthorization;
        this.contentType = contentType;
    }

    /**
     * Reads the map written by saveHeadersToFile. A missing header file, a read error or an object
     * that is not a HashMap leaves the map empty, and an empty map comes back as null, so callers
     * test only for null. A non-empty map is returned as a fresh copy.
     */
    private Map<String, List<String>> loadHeadersFromFile() {
        Map hashMap = new HashMap();
        String str = this.file.getAbsolutePath() + ".header";
        if (new File(str).exists()) {
            try (FileInputStream fileInputStream = SentryFileInputStream.Factory.create(new FileInputStream(str), str);
                 ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                Object readObject = objectInputStream.readObject();
                if (readObject instanceof HashMap) {
                    hashMap = (HashMap) readObject;
                }
            } catch (IOException | ClassNotFoundException e) {
                Logger.debug("FileDownloader", "loadHeadersFromFile: " + e.getMessage());
            }
        }
        return AppUtils.isNotEmptyMap(hashMap) ? new HashMap(hashMap) : null;
    }

    /**
     * Returns the first value stored under the exact key. A null map, an absent key or an empty
     * value list all give null.
     */
    private String getHeader(Map<String, List<String>> map, String str) {
        if (map != null) {
            List list = (List) map.get(str);
            if (list != null && list.size() > 0) {
                return (String) list.get(0);
            }
        }
        return null;
    }

    /**
     * Copies the headers into a HashMap before writing, because loadHeadersFromFile accepts only a
     * HashMap instance. Any earlier header file is overwritten. Open, write and close failures are
     * only logged, so a failed save later shows up as no stored headers.
     */
    private void saveHeadersToFile(Map<String, List<String>> map) {
        Map hashMap = new HashMap(map);
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream;
        try {
            String str = this.file.getAbsolutePath() + ".header";
            fileOutputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(str), str);
        } catch (FileNotFoundException e) {
            Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
            fileOutputStream = null;
        }
        if (fileOutputStream != null) {
            try {
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(hashMap);
            } catch (IOException e) {
                Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
            } finally {
                if (objectOutputStream != null) {
                    try {
                        objectOutputStream.close();
                    } catch (IOException e) {
                        Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
                    }
                }
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Logger.debug("FileDownloader", "saveHeadersToFile: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Case-insensitive test of the stored Content-Encoding; a missing header counts as not gzip.
     */
    private boolean isGzip(Map<String, List<String>> map) {
        String encoding = getHeader(map, "Content-Encoding");
        return encoding != null ? encoding.equalsIgnoreCase("gzip") : false;
    }

    /**
     * Adds If-Modified-Since only when the target file exists, and If-None-Match when a stored
     * ETag exists and the file is present.
     */
    protected void addConditionalHeaders(HttpURLConnection conn) {
        // Loaded once so the same map serves both the date and the ETag checks below.
        Map headers = loadHeadersFromFile();
        if (this.file.exists()) {
            if (headers != null) {
                // With stored headers, the server's own Last-Modified value is echoed back instead
                // of the local file time.
                conn.setRequestProperty("If-Modified-Since", getHeader(headers, "Last-Modified"));
            } else {
                // Without stored headers, the file's modification time is formatted in GMT; a file
                // stamped at epoch 0 gives "01 Jan 1970 00:00:00 GMT".
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.US);
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                conn.setRequestProperty("If-Modified-Since", dateFormat.format(new Date(this.file.lastModified())) + " GMT");
            }
        }

        String eTag = getHeader(headers, "ETag");
        if(eTag != null && this.file.exists()) {
            conn.setRequestProperty("If-None-Match", eTag);
        }
    }

    @Override
    protected void onResult(boolean success) {
        // The listener is optional; without one, the outcome is dropped.
        if (this.listener != null) {
            this.listener.onResult(success);
        }
    }

    @Override
    public void onRead(HttpURLConnection connection) throws IOException {
        // The file is written only for a successful response whose body the base class has not
        // already read into getBody().
        String body = getBody();
        if (isSuccessful() && TextUtils.isEmpty(body)) {
            // A 206 reply is kept only if it carries an ETag equal, ignoring case, to the stored
            // one. Otherwise the method returns without writing, so bytes from a changed resource
            // are never appended.
            boolean partial = connection.getResponseCode() == 206;
            if (partial) {
                String headerField = connection.getHeaderField("ETag");
                if (headerField == null) {
                    return;
                }
                Map headers = loadHeadersFromFile();
                String str = headers != null ? getHeader(headers, "ETag") : null;
                if (str == null || !str.equalsIgnoreCase(headerField)) {
                    return;
                }
            }
            // Headers of a full response are saved before streaming, so an interrupted transfer
            // still leaves the ETag and Content-Length used to resume.
            if (!partial) {
                saveHeadersToFile(connection.getHeaderFields());
            }
            // The count starts at the file's current size, so on a resume it includes bytes
            // already on disk. For example, 400 bytes on disk plus an 8192-byte chunk reports
            // 8592. contentLength is this response's length, or -1 when the server sends none.
            int contentLength = connection.getContentLength();
            long length = this.file.length();
            Source source = Okio.source(connection.getInputStream());
            // Decompression follows the live response's Content-Encoding, not the stored one.
            if ("gzip".equalsIgnoreCase(connection.getHeaderField("Content-Encoding"))) {
                source = new GzipSource(source);
            }
            if (!this.file.exists()) {
                this.file.createNewFile();
            }
            BufferedSource bufferedSource = Okio.buffer(source);
            BufferedSink bufferedSink = null;
            try {
                // Append mode is used only for 206, so a full response replaces the whole file
                // from the first byte.
                bufferedSink = Okio.buffer(Okio.sink(this.file, partial));
                while (true) {
                    // Reads up to 8192 bytes straight into the sink's buffer; -1 at end of stream
                    // ends the loop.
                    long read = bufferedSource.read(bufferedSink.getBuffer(), 8192L);
                    if (read <= 0) {
                        break;
                    }
                    // Writes full segments to disk as they fill, so memory stays bounded however
                    // large the file is.
                    bufferedSink.emitCompleteSegments();
                    length += read;
                    if (this.progressListener != null) {
                        this.progressListener.onRangeChanged(length, contentLength);
                    }
                }
            } catch (Throwable th) {
                // Both streams are closed quietly here so the original failure is the one
                // rethrown.
                try {
                    bufferedSource.close();
                } catch (IOException e) {
                }
                if (bufferedSink != null) {
                    try {
                        bufferedSink.close();
                    } catch (IOException e) {
                    }
                }
                throw th;
            }
            try {
                bufferedSource.close();
            } catch (IOException e) {
            }
            // Closing the sink also flushes any partial segment still buffered.
            try {
                bufferedSink.close();
            } catch (IOException e) {
            }
        }
    }

    @Override
    protected boolean shouldReadResponse(HttpURLConnection conn) throws IOException {
        String contentType;

        if (TextUtils.isEmpty(this.contentType)) {
            return true;
        }
        contentType = conn.getHeaderField("Content-Type");

        if (conn.getHeaderField("Content-Type") != null && contentType.toLowerCase().contains(this.contentType)) {
            return true;
        }

        setErrorMessage("incompatible file content");
        return false;
    }

    @Override
    protected boolean setRequestHeaders(HttpURLConnection connection) throws IOException {
        connection.setRequestProperty("Accept-Encoding", "gzip");
        // A resumed request sends only Range; conditional headers are added only when no range is
        // set.
        if (this.range != null) {
            connection.setRequestProperty("Range", this.range);
        } else if (this.useConditionalHeaders) {
            addConditionalHeaders(connection);
        }
        if (this.sendAuthorization) {
            connection.setRequestProperty("Authorization", TextUtils.isEmpty(this.authToken) ? (String) SyncPrefs.getPreference("Sync_token", "") : this.authToken);
        }
        // Returns whatever the base class returns after it adds its own headers.
        return super.setRequestHeaders(connection);
    }

    @Override
    protected boolean runRequest2() {
        // resume a partial download when the stored ETag still matches the server's
        Map headers = loadHeadersFromFile();
        // Resuming needs a non-empty ETag and a positive Content-Length. A missing or unparsable
        // length becomes null and skips the resume.
        if (headers != null) {
            String eTag = getHeader(headers, "ETag");
            Integer contentLength = HashUtil.parseIntegerOrDefault(getHeader(headers, "Content-Length"), null);
            if (!TextUtils.isEmpty(eTag) && contentLength != null && contentLength.intValue() > 0) {
                File file = isGzip(headers) ? new File(this.file.getAbsolutePath() + ".gzip") : this.file;
                if (file.exists()) {
                    long length = file.length();
                    // Resumes only when the file is shorter than the stored length. With
                    // Content-Length 1000, 400 bytes on disk and a matching remote ETag, range
                    // becomes "bytes=400-". An equal or longer file leaves range null, so a
                    // conditional request follows.
                    if (((long) contentLength.intValue()) > length) {
                        // A separate request fetches the server's current ETag. A mismatch deletes
                        // the partial file and returns false before the download is sent.
                        String remoteEtag = EtagFetcher.fetchEtag(getUrl()).etag;
                        if (eTag.equalsIgnoreCase(remoteEtag)) {
                            this.range = "bytes=" + length + "-";
                        } else {
                            file.delete();
                            return false;
                        }
                    }
                }
            }
        }

        return super.runRequest2();
    }

    /**
     * Takes effect only if set before the request headers are written.
     */
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    /**
     * Receives the outcome through onResult.
     */
    public void setListener(BooleanCallback listener) {
        this.listener = listener;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    public File getFile() {
        return this.file;
    }
}
