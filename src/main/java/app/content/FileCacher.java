/*
 * Downloads a file once and keeps it in the "files" folder of the app cache, named after the
 * SHA-256 hash of the URL key. getFile returns a cached file at once and tells the listener.
 * Otherwise it deletes any leftover temp file, starts a FileDownloadRequest on the network
 * executor that writes to the temp file, and returns null. When the download ends, the file is
 * moved onto the cache name and the listener is told. The listener, callback, url and token must
 * be set before getFile is called, because it reads them when the request is built.
 */
package app.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import app.adapter.ProgressListener;
import app.sync.AppExecutors;
import app.sync.FileDownloadRequest;
import app.util.HashUtil;
import app.util.Logger;
import app.util.MediaCache;

import java.io.File;

/**
 * Supports downloading a file and caching it. It will provide the File object if cached or in the case of
 * a new file, it will download the file and then make it available.
 */

@Deprecated
public class FileCacher {

    private File cacheDir;
    private String key;
    private MediaCache.FileCallback listener;
    private ProgressListener callback;
    public static ProgressDialog progressDialog;
    private boolean cacheable;
    private String extension;
    private String url;
    private String prefix;
    /**
     * The six-argument download passes an empty token.
     */
    private String authToken;

    public static void download(Context context, String url, boolean cacheable, String extension, MediaCache.FileCallback listener, ProgressListener progress) {
        download(context, url, cacheable, extension, listener, progress, "");
    }

    /**
     * The caller's extension goes into the prefix slot and "pdf" into the extension slot, so an
     * extension of "doc" gives the name doc.<hash>.pdf. The url field is set to "application/pdf",
     * and that value is handed to FileDownloadRequest as its last argument.
     */
    public static void download(Context context, String pdfUrl, boolean copy, String extension, MediaCache.FileCallback listener, ProgressListener progress, String authToken) {

        FileCacher fileCacher = new FileCacher(context, pdfUrl, copy, "pdf", extension);
        fileCacher.setListener(listener);
        fileCacher.setCallback(progress);
        fileCacher.setUrl("application/pdf");
        fileCacher.setAuthToken(authToken);
        fileCacher.getFile();
    }

    public boolean isCached() {
        return this.getCacheFile().exists();
    }

    public FileCacher(Context context, String url, boolean cacheable, String extension, String prefix) {
        this(context, url, cacheable, extension);
        this.prefix = prefix;
    }

    public FileCacher(Context context, String url, boolean cacheable) {
        this.key = url;
        this.cacheable = cacheable;
        // A failed mkdirs is only logged, so later file writes may fail instead.
        this.cacheDir = new File(ModelBootstrap.getCachePath(context) + "files" + File.separator);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Logger.info("azimov.FileCacher", "FileCacher: makedirs failed for: " + cacheDir);
            }
        }
    }

    public FileCacher(Context context, String url, boolean cacheable, String extension) {
        this(context, url, cacheable);
        this.extension = extension;
    }

    /**
     * The name is built as [prefix.]hash.extension, and an empty extension falls back to pdf. With
     * prefix "pdf" and no extension, the name is pdf.<hash>.pdf.
     */
    private String buildFileName() {
        String fileName;
        if (!TextUtils.isEmpty(this.prefix)) {
            fileName = this.prefix + "." + HashUtil.sha256(this.key);
        } else {
            fileName = "" + HashUtil.sha256(this.key);
        }

        if (!TextUtils.isEmpty(this.extension)) {
            fileName = fileName + "." + this.extension;
        } else {
            fileName = fileName + ".pdf";
        }

        return fileName;
    }

    private File getCacheFile() {
        return new File(this.cacheDir + File.separator + buildFileName());
    }

    private File getTempFile() {
        return new File(this.cacheDir + File.separator + buildFileName() + ".temp");
    }

    /**
     * The method is synchronized with the setters. A null return means a download has started, and
     * its result arrives only through the listener.
     */
    public synchronized File getFile() {
        final File cacheFile = getCacheFile();
        if (cacheFile.exists()) {
            if (listener != null) {
                // A cache hit passes false as the last argument, while both download outcomes pass
                // true.
                listener.onFileReady(key, cacheFile, "", false);
            }
            return cacheFile;
        }

        final File tempFile = getTempFile();
        // A leftover temp file from an earlier attempt is removed, so that the new download starts
        // from an empty file.
        if (tempFile.exists()) {
            if (!tempFile.delete()) {
                Logger.info(
                    "azimov.FileCacher",
                    "getFile: Could not delete temp: " + cacheFile);
            }
        }

        FileDownloadRequest fileRequest = new FileDownloadRequest(tempFile, this.key, this.callback, this.cacheable, this.url) {

            @Override
            public void onResult(boolean status) {
                if (status) {

                    // The old cache file is deleted first so the rename does not run into it.
                    // Failures of either the delete or the rename are only logged, and the
                    // listener is still told the file is ready.
                    if (cacheFile.exists()) {
                        if (!cacheFile.delete()) {
                            Logger.info(
                                "azimov.FileCacher",
                                "getFile: Could not delete old: " + cacheFile);
                        }
                    }

                    if (!getFile().renameTo(cacheFile)) {
                        Logger.info(
                                "azimov.FileCacher",
                                "getFile: Could not rename old: " + cacheFile);
                    }

                    // The listener is named through FileCacher.this because this code runs inside
                    // the anonymous request subclass.
                    if (FileCacher.this.listener != null)  {
                        FileCacher.this.listener.onFileReady(getUrl(), cacheFile, "", true);
                    }
                } else {
                    if (FileCacher.this.listener != null) {
                        // On failure the listener gets a null file and the request's error
                        // message.
                        FileCacher.this.listener.onFileReady(getUrl(), null, getErrorMessage(), true);
                    }
                }
            }
        };

        fileRequest.setAuthToken(authToken);
        // The download runs on the network executor, so getFile returns before it finishes.
        AppExecutors.getNetwork().execute(fileRequest);
        return null;
    }

    public synchronized void setListener(MediaCache.FileCallback listener) {
        this.listener = listener;
    }

    public synchronized void setCallback(ProgressListener callback) {
        this.callback = callback;
    }

    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    public void setUrl(String url) {
        this.url = url;
    }
}
