package app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import app.adapter.ProgressListener;
import androidx.collection.LruCache;
import app.content.ModelBootstrap;
import app.sync.FileDownloadRequest;
import app.sync.AppExecutors;
import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import network.NetworkState;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide cache holding decoded drawables in memory, keyed per event code, and downloaded
 * files on disk under a hashed name. The single instance is created lazily on first use.
 */
@Deprecated
public final class MediaCache {
    private final LruCache<String, Drawable> memoryCache;
    private final File cacheDir;
    private final Hashtable<String, List<WeakReference<FileCallback>>> pendingLoads = new Hashtable<>();
    private static MediaCache instance = null;

    /**
     * Deprecated cache for use with static methods
     */
    private MediaCache(final String path) {
        cacheDir = new File(path);
        if (!cacheDir.exists()) {
            if (!cacheDir.mkdirs()) {
                Logger.info("com.selbero.azimov.util.FileCache", "Could not create folder");
                Logger.debug("com.selbero.azimov.util.FileCache", "\t" + cacheDir);
            }
        }

        // Cache capacity is counted in kilobytes, so the heap limit is converted first. For
        // example, a 256 MB heap gives 262144 KB and a 26214 KB cache.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024L); // max heap in kb
        final int memoryCacheSize = memClass / 10; // a tenth of the max heap
        Logger.debug("com.selbero.azimov.util.FileCache", "Memory Cache Size = " + memoryCacheSize + "Kb");

        memoryCache = new LruCache<String, Drawable>(memoryCacheSize) {
            @Override
            protected int sizeOf(String key, Drawable value) {
                // Entries are sized in KB to match the capacity unit. A drawable under 1024 bytes
                // counts as 0 and does not use up capacity.
                return (int) (ImageUtil.getDrawableByteCount(value) / 1024L);
            }
        };
    }

    /**
     * Skips null values, since LruCache.put rejects nulls. Also skips when offline or when there
     * is no event code.
     */
    public static void cacheDrawable(final String key, final Drawable value) {
        if (value == null) {
            return;
        }
        // only cache this when online
        if (NetworkState.isOffline()) {
            return;
        }
        String eventId = currentEventId();
        if (AppUtils.isNotEmpty(eventId)) {
            // The event code is appended to the key so entries from one event are never returned
            // for another. For example, "logo" with event "abc" is stored as "logo_abc".
            String keyWithEventCode = key + "_" + eventId;
            getInstance().memoryCache.put(keyWithEventCode, value);
        }
    }

    private static String currentEventId() {
        String defaultEventCode = ProductCore.getInstance().getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
        return TextUtils.isEmpty(defaultEventCode) ? "" : defaultEventCode;
    }

    public static MediaCache getInstance() {
        // The null check is not synchronized, so two threads calling this at the same time could
        // each build their own instance.
        if (instance == null) {
            // Using the application context
            instance = new MediaCache(ModelBootstrap.getCachePath(Controller.getAppContext()));
        }
        return instance;
    }

    /**
     * Static method to retrieve a cached drawable
     *
     * @return null if not set yet
     */
    public static Drawable getCachedDrawable(final String key) {

        // when we're offline don't use the drawables
        if (NetworkState.isOffline()) {
            return null;
        }

        // cached drawables are kept per event code
        if (!TextUtils.isEmpty(currentEventId())) {
            // Must build the same "key_event" form that cacheDrawable uses, or lookups will miss.
            String keyWithEventCode = key + "_" + currentEventId();
            return getInstance().memoryCache.get(keyWithEventCode);
        }
        return null;
    }

    public static Drawable getOrCreateDrawable(final String key, DrawableProvider provider) {
        Drawable drawable = getCachedDrawable(key);
        if (drawable == null) {
            // The provider runs on every cache miss, including the offline case where
            // getCachedDrawable always returns null. A null result is returned but not cached.
            drawable = provider.run();
            cacheDrawable(key, drawable);
        }
        return drawable;
    }

    public void saveStream(final String key, final InputStream inputStream) {
        // The key is used as the file name unchanged. It is not hashed the way URLs are in
        // fileFor.
        File f = new File(cacheDir + "/" + key);

        try {
            FileUtils.writeStream(inputStream, f);
        } catch (IOException e) {
            Logger.logInfo("com.selbero.azimov.util.FileCache", "addDatFileToCache", e);
        }
    }

    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return fileFor(url).exists();
    }

    public interface FileCallback {
        void onFileReady(String url, File file, String userTag, boolean success);
    }

    public interface BitmapCallback {
        void onBitmapReady(String url, Bitmap bitmap, boolean success);
    }

    /**
     * Fetch a file, this is not 'simple' as it'll do a callback with the File ready, though it's not
     * guaranteed that the file exists.
     *
     * @param url                the url to fetch
     * @param callback           the callback to the File ready when it's done.
     * @param progressListener   notified of the download progress
     * @param ignoreHashWhenSame passed on to the download request
     * @param useUrlForFileName  this will use the URL as the file name, rather than the URL cache file name which is a
     *                           hash of the URL.
     * @param ignoreCache        if true, it will always touch the server
     */
    public final File requestFile(final String url, final FileCallback callback, ProgressListener progressListener, boolean ignoreHashWhenSame, boolean useUrlForFileName, boolean ignoreCache) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File file;
        if (useUrlForFileName) {
            final String name = url.substring(url.lastIndexOf("/"));
            file = new File(cacheDir + "/" + name);
        } else {
            file = fileFor(url);
        }

        // An empty file counts as not cached and is downloaded again.
        if (ignoreCache || !file.exists() || file.length() <= 0) {

            // pending downloads are keyed by the target file name
            final String key = file.getName();

            // Only the first request for a file starts a download. Later callers join the pending
            // list until onResult removes the entry.
            if (!pendingLoads.containsKey(key)) {
                List<WeakReference<FileCallback>> pending = Collections.synchronizedList(new LinkedList<>());
                // Callbacks are held weakly so a pending download does not keep views alive. A
                // callback that has been collected is skipped silently. A null callback is still
                // stored as an empty reference.
                pending.add(new WeakReference(callback));
                pendingLoads.put(key, pending);

                AppExecutors.getNetwork().execute(new FileDownloadRequest(file, url, progressListener, ignoreHashWhenSame, "") {
                    @Override

                    public void onResult(boolean success) {
                        File downloadedFile = getFile();
                        // On success the result is the file that was actually downloaded.
                        File resultFile = success ? downloadedFile : downloadedFile.exists() ? downloadedFile : null;

                        // Tidy up any remaining pending results we only have to tell unique pending views once
                        List<WeakReference<FileCallback>> pending = pendingLoads.get(downloadedFile.getName());
                        if (pending != null) {
                            for (Iterator<WeakReference<MediaCache.FileCallback>> i = pending.iterator(); i.hasNext(); ) {
                                WeakReference<FileCallback> cache = i.next();
                                FileCallback pendingCallback = cache.get();
                                if (pendingCallback != null) {
                                    // Every waiting callback is told the download result, and the
                                    // user tag is always empty.
                                    pendingCallback.onFileReady(getUrl(), resultFile, "", success);
                                }
                            }
                        }
                        // Removing the entry lets the next request for this file start a fresh
                        // download.
                        pendingLoads.remove(downloadedFile.getName());
                    }
                });
            } else if (callback != null) {

                // Collect extra callbacks for a download that is already running
                List<WeakReference<FileCallback>> pending = pendingLoads.get(key);
                if (pending != null) {
                    pending.add(new WeakReference(callback));
                }
            }
        }

        // The callback runs right away with whatever is on disk, so a caller may be called once
        // now and again when the download finishes.
        if (file.exists()) {
            if (callback != null) {
                callback.onFileReady(url, file, "", false);
            }
            return file;
        }
        if (callback != null) {
            callback.onFileReady(url, null, "", false);
        }
        return null;
    }

    /**
     * This checks to see if there's a cached file, and if so, return it.
     */
    public final File getCachedFile(String url) {
        File f = null;

        if (isCached(url)) {
            // Goes through requestFile without a callback. Because isCached already confirmed the
            // file exists, no download is started.
            f = getFile(url, null);
        }
        return f;
    }

    /**
     * Synchronous fetch, this fetches files synchronously. No callbacks.
     */
    public final File fetchFile(String url) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        File file = fileFor(url);
        if (!file.exists() || file.length() <= 0L) {
            // Runs the download on the calling thread, so this must not be called on the main
            // thread.
            new FileDownloadRequest(file, url, null, false, "").run();
        }
        if (file.exists()) {
            return file;
        }
        return null;
    }

    private File fileFor(String url) {
        // create Filename for the URL
        String fn = fileName(url);
        // use the cache path
        return new File(cacheDir + "/" + fn);
    }

    private String fileName(String url) {
        // The SHA-256 of the URL plus ".dat" gives a fixed-length file name that is safe to use,
        // whatever characters the URL contains.
        return HashUtil.sha256(url) + ".dat";
    }

    public void clear() {
        // Clears only the in-memory drawables. Files on disk are left in place.
        memoryCache.evictAll();
    }

    /**
     * get file for this URL (ie file will point to expected location)
     */
    public final File getFile(final String url, final FileCallback callback) {
        return requestFile(url, callback, null, false, false, false);
    }

    public interface DrawableProvider {
        Drawable run();
    }
}
