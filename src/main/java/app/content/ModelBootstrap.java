package app.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import app.bus.EventBus;
import app.database2.SessionStatusUpdater;
import analytics.AccessRestrictionUpdater;
import analytics.ScreenCache;
import app.events.AppResetEvent;
import dbinit.DbInitEvent;
import app.favorites.FavoriteStore;
import app.resources.Settings;
import app.resources.StringIds;
import app.sync.AppExecutors;
import app.util.AppUtils;
import app.util.ArrayUtils;
import app.util.DateUtil;
import app.util.Logger;
import app.util.MediaCache;

import com.pritelor.core.model.ProductCore;
import com.pritelor.core.model.AppInfoProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * Startup, session and storage-location helpers. All state is static, so every caller shares the
 * same listeners and cached files path.
 */
public class ModelBootstrap {

    private static String filesPathCache;

    /**
     * Wrapped in synchronizedSet, but iterating still needs a lock on the set. notifyListeners,
     * addListener and removeListener all take that lock.
     */
    private static final Set<ClearListener> listeners = Collections.synchronizedSet(
            Collections.newSetFromMap(new HashMap<>()));

    /**
     * Copies the asset files packaged with the app to the media cache if they were not copied yet
     */
    public static void copyCacheAssets(Context context) {
        AssetManager assets = context.getAssets();
        // The flag is written even when the copy throws, so a failed copy is not retried. It is
        // only retried after checkLocaleChange removes the flag.
        if (!GlobalPrefs.getInstance().getBoolean3("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", false)) {
            try {
                String[] assetFiles = assets.list("cache");
                MediaCache cache = MediaCache.getInstance();

                for (String file : assetFiles) {
                    cache.saveStream(file, assets.open("cache/" + file));
                }
            } catch (IOException e) {
                Logger.logInfo("Model", "copyAssetsCacheToDevice() Failed to copy assets cache", e);
            }
            GlobalPrefs.getInstance().putBoolean2("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED", true);
        }
    }

    /**
     * Returns a path suitable for cache consumption. This may be external or device
     * storage
     */
    public static String getCachePath(Context context) {
        String location = null;
        // getExternalCacheDir can return null, so it is checked before use. Both branches end the
        // path with a separator so callers can append a file name directly.
        if (isExternalStorageUsable() && context.getExternalCacheDir() != null) {
            location = context.getExternalCacheDir().toString() + File.separator;
        } else {
            location = context.getCacheDir().toString() + File.separator;
        }


        File f = new File(location);
        // A failed mkdirs is only logged, and the path is still returned.
        if (!f.exists()) {
            boolean success = f.mkdirs();
            if (!success) {
                Logger.info("Model", "Could not create folder");
                Logger.debug("Model", "\t" + f);
            }
        }
        return location;
    }

    /**
     * Returns the external file path for this app; if there isn't one returns the internal file folder path.
     */
    public static String getFilesPath(Context context) {
        // Resolved once per process. The first result is kept even if external storage state
        // changes later.
        if (filesPathCache == null) {
            if (isExternalStorageUsable()) {
                final File externalFilesDir = context.getExternalFilesDir(null);
                if (externalFilesDir != null) {
                    filesPathCache = externalFilesDir.toString();
                }
            }

            // Falls back to internal storage when external is unusable or has no files dir.
            if (TextUtils.isEmpty(filesPathCache)) {
                filesPathCache = context.getFilesDir().toString();
            }
        }
        return filesPathCache;
    }

    /**
     * Deprecated. Falls back to the app name string when ProductCore has no instance.
     */
    @Deprecated
    /**
     * Returns the event name, or the app name when no core is available
     */
    public static String getEventName(Context context) {
        final ProductCore core = ProductCore.getInstance();
        if (core != null) {
            return core.getComponent(AppInfoProvider.class).buildAppInfo().getEventName();
        }
        return context.getString(StringIds.APP_NAME);
    }

    @Deprecated
    /**
     * Returns the event title, or an empty string when none is available.
     * Used to name prefs.
     */
    public static String getEventTitle() {
        final ProductCore core = ProductCore.getInstance();
        String result = null;
        if (core != null) {
            result = core.getComponent(AppInfoProvider.class).buildAppInfo().getDefaultEventCode();
        }

        // Null is normalized to "", so callers can concatenate without a null check.
        if (TextUtils.isEmpty(result)) {
            result = "";
        }

        return result;
    }


    /**
     * Compares the language code only, e.g. "en" against "fr". A country-only change such as en_US
     * to en_GB does nothing. On first run the default equals the current value, so nothing is
     * cleared.
     */
    public static void checkLocaleChange() {
        String newLocale = Locale.getDefault().getLanguage();
        String storedLocale = GlobalPrefs.getInstance().getString2("com.selbero.azimov.model.Model.PREF_LOCALE", newLocale);
        if (!newLocale.equals(storedLocale)) {
            // The cache assets will need to be reloaded with the new locale
            GlobalPrefs.getInstance().remove2("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");

            // The caches themselves need to be reset to drop entries already cached which aren't in the current language of the
            // device
            CachePrefs.getInstance().clear();

            // The user prefs need to be cleared
            PreferenceStore.clearAll2();
        }

        // Remember the current locale
        GlobalPrefs.getInstance().putString2("com.selbero.azimov.model.Model.PREF_LOCALE", newLocale);
    }

    /* Checks if external storage is available for read and write */
    private static boolean isExternalStorageUsable() {
        String state = Environment.getExternalStorageState();
        boolean available = Environment.MEDIA_MOUNTED.equals(state);

        // Some devices and all 64-bit ARM devices don't use external storage
        available = available && (!Build.PRODUCT.equals("volantis") && !Build.PRODUCT.startsWith("htc_him"));
        // Any device that lists arm64-v8a among its 64-bit ABIs always uses internal storage.
        available &= !ArrayUtils.containsObject(Build.SUPPORTED_64_BIT_ABIS, "arm64-v8a");

        return available;
    }

    // *************************************************************************
    // Session management
    // *************************************************************************

    public static boolean isVersionChanged() {
        // -1 marks a missing value. Example: stored 41 with current 42 gives true. A key present
        // with value -1 gives true. A first launch saves the code and returns false.
        final int versionCode = GlobalPrefs.getInstance().getInt2("lastversioncode", -1);
        boolean isFirstVersion = !GlobalPrefs.getInstance().contains2("lastversioncode");

        if (isFirstVersion) {
            saveVersionCode();
        }

        // a stored version code that differs from the current one means the app was updated
        if ((versionCode == -1 && !isFirstVersion)
                || (versionCode != -1 && versionCode != AppUtils.getVersionCode())) {
            return true;
        }

        return false;
    }

    /**
     * Runs on the executor thread from initAsync. Cache prefs are cleared and settings reloaded
     * before access restrictions update, then the rest moves to the main thread.
     */
    private static void startSession(boolean isVersionChanged, Context context) {
        // clear the cache prefs
        CachePrefs.getInstance().clear();

        // refresh settings
        Settings.reload();

        // update access restrictions
        new AccessRestrictionUpdater().update(isVersionChanged);

        if (isVersionChanged) {
            new SessionStatusUpdater().ensureSessionTable();
        }

        // finish initializing the session on main thread
        startPostInit(context, isVersionChanged);
    }

    /**
     * Runs on the main thread. DbInitEvent is posted before resetAsync is queued, so
     * subscribers can see it before clearAppState has run.
     */
    private static void finishStartup(boolean isVersionChanged, Context context) {
        Event.clearCache();
        FavoriteStore.clear();
        DateUtil.reset();
        KeyValueDbTable.memoryCache.clear();
        if (isVersionChanged) {
            HtmlPage.clearHtmlCache();
            Theme.checkAssetsAsync(null);
        }

        EventBus.post(new DbInitEvent());

        AppExecutors.getInstance().execute(() -> {
            resetAsync(context);
        });
    }

    private static void notifyListeners(){
        // onClear runs while holding the set lock, over a copy, so a listener that adds or removes
        // itself during onClear does not break the iteration.
        synchronized (listeners) {
            for (final ClearListener listener : new ArrayList<>(listeners)) {
                if (listener != null) {
                    listener.onClear();
                }
            }
        }
    }

    /**
     * Order matters: theme caches are dropped before reloading from the database, ScreenCache is
     * reset before loading, and listeners are notified before AppResetEvent.
     */
    @SuppressLint("MissingPermission")
    private static void clearAppState(Context context) {
        // reset any theme stuff that could hang around from last time
        Theme.clearCaches();
        Theme.loadFromDatabase();
        ScreenCache.reset();

        ScreenCache.getInstance().loadCache();

        // get the maps from assets
        MapRegion.copyPackagedMapsToDevice(context);

        // notify listeners of this change in case there is something that
        // needs to be cleared
        notifyListeners();

        // notify all background threads
        EventBus.post(new AppResetEvent());
    }

    /**
     * Null is ignored. Adding the same listener twice keeps one entry, since this is a set.
     */
    public static void addListener(final ClearListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(final ClearListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        }
    }

    public interface ClearListener {
        void onClear();
    }

    /**
     * Resets the app state
     */
    private static void resetAsync(Context context) {
        clearAppState(context);
    }

    /**
     * Initialize the application session
     */
    public static void initAsync(final Context context, boolean isVersionChanged) {
        // initialize the session on bg thread
        AppExecutors.getInstance().execute(() -> startSession(isVersionChanged, context));
    }

    /**
     * Completes initializing the session on the main thread
     */
    private static void startPostInit(final Context context, boolean isVersionChanged) {
        AppUtils.runOnMainThread(() -> finishStartup(isVersionChanged, context));
    }

    /**
     * Writes the app version code to prefs
     */
    public static void saveVersionCode() {
        GlobalPrefs.getInstance().putInt2("lastversioncode", AppUtils.getVersionCode());
    }
}
