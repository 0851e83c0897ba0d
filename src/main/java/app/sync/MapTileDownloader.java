/*
 * Downloads zipped map overlay archives on the network executor, unzips them into the overlays
 * folder and reports the extracted path through a TileCallback or, without one, through a
 * MapRefreshEvent. download() picks one of five outcomes: join a download already pending for the
 * url, fail a malformed url, return a path recorded by an earlier unzip, fail when offline, or
 * build and enqueue a FileDownloadRequest. pendingUrls, requestQueue and tileCallbacks are filled
 * by enqueue and download and cleared per url in onTileReady when the request's listener fires.
 * unzipToStorage records each extracted path in PreferenceStore, so later download calls for that
 * url answer at once.
 */
package app.sync;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.adapter.BooleanCallback;
import app.adapter.ProgressListener;
import app.adapter.TileCallback;
import app.config2.AccessibilityStrings;
import app.content.PreferenceStore;
import app.bus.EventBus;
import app.network.http.UriSanitizer;
import app.ui2.VenueMapFragment;
import app.util.ApiRequestSigner;
import app.util.FileUtils;
import app.util.Logger;
import app.util.MapOverlaysUtils;
import ui.feedback.FeedbackFactory;

import io.sentry.instrumentation.file.SentryFileInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Singleton that downloads zipped map overlay archives, unzips them into the overlays folder and
 * tells listeners about progress and queue changes. The listener list is a plain ArrayList guarded
 * by its own lock; notify loops iterate a copy taken under that lock.
 */
public class MapTileDownloader {
    /**
     * Created lazily by getInstance and never replaced, so all callers of getInstance share one
     * queue and one listener list.
     */
    private static MapTileDownloader instance;

    public interface DownloadListener {
        void onDownloadProgress(String url, int percent);

        void onUnzipProgress(String url, int percent);

        void onQueueChanged(int current, int total);
    }

    private final ArrayList<DownloadListener> listeners = new ArrayList();
    /**
     * Holds the url of each request from enqueue until its onTileReady; download checks it to find
     * a running request.
     */
    private final List<String> pendingUrls = new CopyOnWriteArrayList();
    /**
     * Kept in step with pendingUrls, so download can find the request for a pending url and swap
     * its listener.
     */
    private final Queue<FileDownloadRequest> requestQueue = new ConcurrentLinkedQueue();
    /** The callback (null: a map refresh event) that each pending url's request tells its result. */
    private final Map<String, TileCallback> tileCallbacks = Collections.synchronizedMap(new HashMap<>());

    private MapTileDownloader() {
    }

    public static MapTileDownloader getInstance() {
        if (instance == null) {
            instance = new MapTileDownloader();
        }
        return instance;
    }

    /**
     * Returns null instead of throwing when the url does not parse.
     */
    private File buildUrlFile(Context context, String url) {
        URL parsedUrl = null;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
        }
        if (parsedUrl != null) {
            return getTileFile(context, parsedUrl);
        }
        return null;
    }

    private File getTileFile(Context context, URL url) {
        return new File(MapOverlaysUtils.getOverlaysFolder(context) + new File(url.getFile()).getName());
    }

    private void notifyProgress(String url, long current, long total) {
        Iterator<DownloadListener> it = copyListeners().iterator();
        while (it.hasNext()) {
            // The percent uses integer division after scaling, so 512 of 2048 bytes gives 51200 /
            // 2048 = 25. The product is computed as a long, so large sizes do not overflow before
            // the division.
            it.next().onDownloadProgress(url, (int) ((current * 100) / total));
        }
    }

    private void onTileReady(File file, FileDownloadRequest fileDownloadRequest, Context context, final String url, TileCallback tileCallback, Boolean success) {
        if (success == null) {
            success = Boolean.FALSE;
        }
        // A failed request still counts as success when the archive already exists on disk and the
        // server answered 304, so the unchanged local copy is unzipped again.
        if (!success.booleanValue() && file != null && fileDownloadRequest != null) {
            success = Boolean.valueOf(file.exists() && fileDownloadRequest.getResponseCode() == 304);
        }
        String unzippedPath = null;
        if (success.booleanValue()) {
            unzippedPath = unzipOverlay(context, file, new ProgressListener() {
                @Override
                public void onRangeChanged(long current, long total) {
                    Iterator<DownloadListener> it = MapTileDownloader.this.copyListeners().iterator();
                    while (it.hasNext()) {
                        it.next().onUnzipProgress(url, (int) ((current * 100) / total));
                    }
                }
            }, url);
        }
        // The callback reports success only when an unzipped path is available.
        if (tileCallback != null) {
            tileCallback.onTileResult(unzippedPath != null, unzippedPath, true);
        } else {
            EventBus.post(new VenueMapFragment.MapRefreshEvent(url));
        }
        // The three collections are cleared together under the same lock that enqueue and download
        // take.
        synchronized (this.pendingUrls) {
            this.pendingUrls.remove(url);
            this.requestQueue.remove(fileDownloadRequest);
            this.tileCallbacks.remove(url);
        }
        // Called after the removal. With two urls pending and one finishing, the size is 1, so
        // listeners get (0, 1).
        notifyQueueAdvanced();
    }

    public static String unzipOverlay(Context context, File file, ProgressListener progressListener, String url) {
        try {
            // The entry count from ZipFile is used only as the progress total; the archive itself
            // is read through the Sentry-instrumented stream.
            return unzipToStorage(context, SentryFileInputStream.Factory.create(new FileInputStream(file), file), new ZipFile(file).size(), progressListener, url);
        } catch (FileNotFoundException e) {
            Logger.logError("MapTileDownloader", "unzipOverlay File: " + UriSanitizer.sanitizeString(url), e);
            return null;
        } catch (ZipException e) {
            Logger.logError("MapTileDownloader", "unzipOverlay Zip:" + UriSanitizer.sanitizeString(url), e);
            return null;
        } catch (IOException e) {
            Logger.logError("MapTileDownloader", "unzipOverlay IO:" + UriSanitizer.sanitizeString(url), e);
            return null;
        }
    }

    public static String unzipToStorage(Context context, InputStream inputStream, long entryCount, ProgressListener progressListener, String url) {
        File folder = new File(MapOverlaysUtils.getOverlaysFolder(context));
        Uri uri = Uri.parse(url);
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null) {
            return null;
        }
        // The overlay folder is named after the last path segment up to its first dot, so
        // ".../maps/venue.v2.zip" gives "venue".
        File overlayFolder = new File(folder, lastPathSegment.substring(0, lastPathSegment.indexOf('.')));
        try {
            Logger.verbose("UNZIP", "start...");
            long currentTimeMillis = System.currentTimeMillis();
            // The archive is extracted into the overlays folder itself. The returned path is the
            // derived subfolder, which is not checked for existence.
            FileUtils.unzip(inputStream, folder, entryCount, progressListener);
            Logger.verbose("UNZIP", (System.currentTimeMillis() - currentTimeMillis) + "ms");
        } catch (MalformedURLException e) {
            Logger.error("MapTileDownloader", "unzipOverlay Wrong url: " + UriSanitizer.sanitize(uri));
            return null;
        } catch (FileNotFoundException e) {
            Logger.error("MapTileDownloader", "unzipOverlay File not found: " + UriSanitizer.sanitize(uri));
            return null;
        } catch (IOException e) {
            Logger.error("MapTileDownloader", "unzipOverlay Failed to unzip: " + UriSanitizer.sanitize(uri));
            return null;
        } catch (SecurityException e) {
            Logger.info("MapTileDownloader", e.getMessage());
            return null;
        }
        String absolutePath = overlayFolder.getAbsolutePath();
        // Recording the path under getDownloadedKey makes later download calls for this url return
        // it without a network request.
        PreferenceStore.getDefault().putString(getDownloadedKey(url), absolutePath);
        return absolutePath;
    }

    public void enqueue(FileDownloadRequest fileDownloadRequest) {
        // The request is handed to the executor before it is recorded. It reaches onTileReady
        // through the listener that download set on it.
        AppExecutors.getNetwork().execute(fileDownloadRequest);
        synchronized (this.pendingUrls) {
            this.requestQueue.add(fileDownloadRequest);
            this.pendingUrls.add(fileDownloadRequest.getUrl());
        }
        notifyQueueSize();
    }

    public void download(Context context, String url, TileCallback tileCallback) {
        synchronized (this.pendingUrls) {
            // A download for this url is already running: attach the new callback to it
            if (this.pendingUrls.contains(url)) {
                // Every queued request is compared until the one for this url is found.
                Iterator<FileDownloadRequest> it = this.requestQueue.iterator();
                while (it.hasNext()) {
                    FileDownloadRequest next = it.next();
                    if (url.equals(next.getRequestUrl())) {
                        File urlFile = buildUrlFile(context, url);
                        if (urlFile != null) {
                            // The new listener tells the earlier callers' callback, then this one.
                            TileCallback earlier = this.tileCallbacks.get(url);
                            TileCallback joined = (success, path, unpacked) -> {
                                for (TileCallback each : new TileCallback[]{earlier, tileCallback}) {
                                    if (each != null) {
                                        each.onTileResult(success, path, unpacked);
                                    } else {
                                        EventBus.post(new VenueMapFragment.MapRefreshEvent(url));
                                    }
                                }
                            };
                            this.tileCallbacks.put(url, joined);
                            // Replacing the listener rebinds onTileReady to the joined callback,
                            // so both callers hear about the single download. A third caller
                            // chains onto the joined callback in the same way.
                            next.setListener(createTileCallback(context, urlFile, url, joined, next));
                        }
                        // Returning here means a pending url never starts a second download.
                        return;
                    }
                }
            }
        }
        String downloadedKey = getDownloadedKey(url);
        URL parsedUrl;
        try {
            parsedUrl = new URL(url);
        } catch (MalformedURLException e) {
            // A malformed url fails at once, with unpacked false because nothing was extracted.
            if (tileCallback != null) {
                tileCallback.onTileResult(false, null, false);
            }
            notifyQueueSize();
            return;
        }
        // This check comes before the network check, so a url unzipped earlier still resolves
        // offline, with unpacked false.
        if (PreferenceStore.getDefault().contains(downloadedKey)) {
            String path = PreferenceStore.getDefault().getString(downloadedKey, null);
            if (tileCallback != null) {
                tileCallback.onTileResult(true, path, false);
            }
            notifyQueueSize();
            return;
        }
        if (!ApiRequestSigner.isNetworkAvailable()) {
            if (tileCallback != null) {
                // The toast is shown only when there is a callback and the context is an Activity.
                // Without a callback, the offline case only sends the queue notice.
                if (context instanceof Activity) {
                    FeedbackFactory.fromDefaultController().setText(AccessibilityStrings.mapOverlayUnavailableToast()).show();
                }
                tileCallback.onTileResult(false, null, false);
            }
            notifyQueueSize();
            return;
        }
        // Download progress is reported per url to every listener through notifyProgress.
        ProgressListener progressListener = (current, total) -> notifyProgress(url, current, total);
        File tileFile = getTileFile(context, parsedUrl);
        FileDownloadRequest fileDownloadRequest = new FileDownloadRequest(tileFile, url, progressListener);
        fileDownloadRequest.setListener(createTileCallback(context, tileFile, url, tileCallback, fileDownloadRequest));
        // Stored even when null; onTileReady and any later joining call then post a
        // MapRefreshEvent instead.
        this.tileCallbacks.put(url, tileCallback);
        enqueue(fileDownloadRequest);
        notifyQueueSize();
    }

    public void notifyQueueSize() {
        Iterator<DownloadListener> it = copyListeners().iterator();
        while (it.hasNext()) {
            DownloadListener next = it.next();
            // Reports the pending count as both current and total.
            next.onQueueChanged(this.pendingUrls.size(), this.pendingUrls.size());
        }
    }

    public void notifyQueueAdvanced() {
        Iterator<DownloadListener> it = copyListeners().iterator();
        while (it.hasNext()) {
            DownloadListener next = it.next();
            // current is one less than the count, so with three urls pending, listeners get (2,
            // 3).
            next.onQueueChanged(this.pendingUrls.size() - 1, this.pendingUrls.size());
        }
    }

    public static void requestDownload(Context context, String url, TileCallback tileCallback) {
        getInstance().download(context, url, tileCallback);
    }

    private BooleanCallback createTileCallback(Context context, File file, String url, TileCallback tileCallback, FileDownloadRequest fileDownloadRequest) {
        // Binds the file, request, url and callback, so the request's boolean result reaches
        // onTileReady together with them.
        return success -> onTileReady(file, fileDownloadRequest, context, url, tileCallback, success);
    }

    public static String getDownloadedKey(String url) {
        return url + "_tiles_downloaded";
    }

    public static boolean isDownloaded(String url) {
        // True only while the url is pending in the shared instance, from enqueue until
        // onTileReady removes it.
        return getInstance().pendingUrls.contains(url);
    }

    public void addListener(DownloadListener downloadListener) {
        synchronized (this.listeners) {
            this.listeners.add(downloadListener);
        }
    }

    public void removeListener(DownloadListener downloadListener) {
        synchronized (this.listeners) {
            this.listeners.remove(downloadListener);
        }
    }

    private List<DownloadListener> copyListeners() {
        synchronized (this.listeners) {
            return new ArrayList<>(this.listeners);
        }
    }
}
