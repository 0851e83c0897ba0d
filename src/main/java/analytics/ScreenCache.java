package analytics;

import android.database.Cursor;
import android.net.Uri;

import app.config2.AppConfig;
import app.content.ModelDatabase;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.Logger;
import app.util.SqlQuery;
import app.util.SqliteDB;

import com.pritelor.core.model.DebugSettings;
import com.pritelor.core.model.ScreenData;
import com.pritelor.core.model.ScreenItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A singleton that loads and caches the screen table. Reads are attempted from the cache,
 * if not it's queried from the database.
 */
public class ScreenCache {

    /**
     * Lazily created singleton; getInstance and reset are unsynchronized, so they must be called
     * from one thread.
     */
    private static final String TAG = "ScreenHelper";

    private static ScreenCache instance;

    /**
     * Query base, used when no tabs field exists.
     */
    private static final String[] BASE_COLUMNS = new String[]{
            "path",
            "title",
            "unique_params",
            "uri_params"
    };

    /**
     * Query used when the tabs field exists.
     */
    private static final String[] TABS_COLUMNS = new String[]{
            "path",
            "title",
            "unique_params",
            "uri_params",
            "tabs"
    };

    private boolean cacheLoaded = false;

    /**
     * Matches found by database queries, keyed by the full URI string.
     */
    private final HashMap<String, ScreenData> screensByPath = new HashMap<>();

    /**
     * Cache of items indexed by path.
     */
    private final HashMap<String, List<ScreenItem>> screenListsByKey = new HashMap<>();

    /**
     * URL parameter keys from the app configuration, passed to every built ScreenData.
     */
    private Set<String> excludedKeys = new HashSet<>();

    private ScreenCache() {
        String[] keys = AppConfig.getWhiteListUrlParams();
        for (int i = 0; keys != null && i < keys.length; i++) {
            excludedKeys.add(keys[i]);
        }
    }

    /**
     * Find the screen that best matches the specified params, and return its screen title.
     *
     * @param uri A uri we want to interpret the title for.
     * @return The best match. If null, there was nothing.
     */
    private String getKeyForUri(Uri uri) {

        final ScreenData screen = findByUri(uri);
        String title = null;
        if (screen != null) {
            title = screen.getTitle();
        }
        return title;
    }

    /**
     * Queries the matching screen and returns the data.
     *
     * @param nav The nav you want the screen for.
     * @return The screen data, if we match it.
     */
    private ScreenData findBestScreen(Nav nav) {

        ScreenData bestMatch = null;

        // Uses memory once loaded or partly filled; otherwise it queries the database for this
        // navigation.
        if ((cacheLoaded) || (!screenListsByKey.isEmpty())) {
            final String path = nav.getPath();

            // build the list of candidates
            List<ScreenItem> candidates = new LinkedList<>();
            // Copies the candidate list under the lock so matching runs without holding it.
            synchronized (screenListsByKey) {
                final List<ScreenItem> subset = screenListsByKey.get(path);
                if (subset == null) {
                    // A path missing from a loaded cache returns null with no database fallback.
                    return null; // we don't have a valid item, so bail now.
                } else {
                    candidates.addAll(subset);
                }
            }

            // Starting at -1 lets any scored candidate win, even one with zero matches.
            int bestMatchCount = -1;

            // loop through candidates
            for (ScreenItem candidate : candidates) {

                if (candidate.getUniqueParams() != null) {
                    // check if this is a better match than what we have.
                    int matchCount = nav.countMatches(candidate.getUniqueParams());
                    // Ties keep the earlier candidate, so table order decides between equally good
                    // screens.
                    if (matchCount > bestMatchCount) {
                        bestMatch = new ScreenData(nav, excludedKeys, candidate);
                        bestMatchCount = matchCount;
                    }
                } else {
                    // if we don't have a best match, use this one.
                    if (bestMatchCount <= 0) {
                        bestMatch = new ScreenData(nav, excludedKeys, candidate);
                        bestMatchCount = 0;
                    }
                }
            }
        } else {

            bestMatch = queryBestScreen(nav);
        }

        return bestMatch;
    }

    /**
     * Performs an SQL query of the screen table, returning the best match.
     *
     * @param nav The nav we want to use to find the screen.
     * @return The best match.
     */
    private ScreenData queryBestScreen(Nav nav) {

        ScreenData bestMatch = null;

        final String path = nav.getPath();

        SqliteDB db = ModelDatabase.getDatabaseWrapper();
        // Without a database or a path nothing is queried and null is returned.
        if ((db != null) && (AppUtils.isNotEmpty(path))) {

            Cursor cursor = null;
            try {

                SqlQuery query = buildQuery(db)
                        .whereWithArgs(" path = ? ", path)
                        .build();

                int bestMatchCount = -1;
                cursor = db.rawQueryFromBuilder(query);

                while (cursor.moveToNext()) {
                    ScreenItem candidate = readScreen(cursor);

                    if (candidate == null) {
                        continue;
                    }

                    if (candidate.getUniqueParams() != null) {
                        // check if this is a better match than what we have.
                        int matchCount = nav.countMatches(candidate.getUniqueParams());
                        if (matchCount > bestMatchCount) {
                            bestMatch = new ScreenData(nav, excludedKeys, candidate);
                            bestMatchCount = matchCount;
                        }
                    } else {
                        // if we don't have a best match, use this one.
                        if (bestMatchCount <= 0) {
                            bestMatch = new ScreenData(nav, excludedKeys, candidate);
                            bestMatchCount = 0;
                        }
                    }
                }

                // We found a match! We can cache this match for future use too.
                if (bestMatch != null) {
                    // Keyed by the full URI, so only an identical later URI reuses this result.
                    screensByPath.put(nav.toAndroidUri().toString(), bestMatch);
                }

            } catch (SQLiteException error) {
                // a match found before the error is still returned, but not cached
                Logger.debug(TAG, error.getMessage());
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }

        return bestMatch;
    }

    /**
     * Accesses the instance of the cache, creating a new one if it does not yet exist.
     *
     * @return The cache.
     */
    public static ScreenCache getInstance() {
        if (instance == null) {
            instance = new ScreenCache();
        }

        return instance;
    }

    /**
     * Constructs a query for prepared screen table items.
     *
     * @return The query of all screen items.
     */
    private SqlQuery.Builder buildQuery(SqliteDB db) {

        String[] columns;
        // The tabs column is selected only when it exists, so older tables still query correctly.
        if (SqliteDB.fieldExists(db, "screen", "tabs")) {
            columns = TABS_COLUMNS;
        } else {
            columns = BASE_COLUMNS;
        }

        return new SqlQuery.Builder()
                .table("screen")
                .columns(columns);
    }

    /**
     * Reads a screen item from the cursor. Assumes the cursor is over top of the item.
     *
     * @param cursor The cursor holding the screen info.
     * @return The read screen item.
     */
    private ScreenItem readScreen(Cursor cursor) {

        // Column indexes follow the column arrays: path, title, unique params, uri params, then
        // optional tabs.
        String path = cursor.getString(0);

        // Rows without a path are skipped by every caller.
        if (path == null) {
            return null;
        }

        String title = cursor.getString(1);

        if (DebugSettings.getInstance().isDebugEnabled() && (title == null)) {
            Logger.error(TAG, "Path " + path + " has no title");
        }

        String uniqueParamStr = cursor.getString(2);
        JSONObject uniqueParams = null;

        // Invalid JSON leaves the unique params null, turning the row into a fallback candidate.
        if (AppUtils.isNotEmpty(uniqueParamStr)) {
            try {
                uniqueParams = new JSONObject(uniqueParamStr);
            } catch (JSONException error) {
                Logger.debug(TAG, error.getMessage());
            }
        }

        String uriParams = cursor.getString(3);

        JSONArray layouts = null;

        // the tabs column is only queried when the table has it
        String tabs = cursor.getColumnCount() > 4 ? cursor.getString(4) : null;

        if (AppUtils.isNotEmpty(tabs)) {
            try {
                layouts = new JSONArray(tabs);
            } catch (JSONException error) {
                Logger.debug(TAG, "Invalid query tabs" + path);
            }
        }

        return new ScreenItem(path, title, uniqueParams, uriParams, layouts);
    }

    /**
     * Determines the args and filters associated with the provided uri.
     *
     * @param nav The uri
     * @return The map of params and filters.
     */
    public Map<String, String> getParams(Nav nav) {
        // Exact URI cache hit first, then the best match by path and params.
        ScreenData screen = findByUri(nav.toAndroidUri());

        if (screen == null) {
            screen = findBestScreen(nav);
        }

        if (screen == null) {
            // Returns an empty map rather than null when no screen matches.
            return new HashMap<>();
        } else {
            return screen.getSemantics();
        }
    }

    /**
     * Gets the tabs for a screen match.
     *
     * @param nav The uri we're matching too.
     * @return The saved tabs, or null if no screen matches.
     */
    public JSONArray getTabs(Nav nav) {
        ScreenData screen = findByUri(nav.toAndroidUri());

        if (screen == null) {
            screen = findBestScreen(nav);
        }

        JSONArray tabs = null;
        if (screen != null) {
            tabs = screen.getLayoutJson();
        }

        return tabs;
    }

    /**
     * Looks up the string key for the best matching screen.
     *
     * @param nav The target navigation info. This constructs a target uri that must be matched.
     * @return The screen's matching key. Null if nothing matches.
     */
    public String getScreenKey(Nav nav) {

        String key = getKeyForUri(nav.toAndroidUri());

        if (key == null) {
            final ScreenData data = findBestScreen(nav);

            if (data != null) {
                key = data.getTitle();
            }
        }

        return key;
    }

    /**
     * Loads items from the database table. So that any further requests will read from memory.
     */
    public void loadCache() {

        SqliteDB db = ModelDatabase.getDatabaseWrapper();
        if (db != null) {
            SqlQuery query = buildQuery(db).build();

            Cursor cursor = null;
            try {
                cursor = db.rawQueryFromBuilder(query);

                // Calling this twice appends duplicate items, since existing lists are never
                // cleared.
                while (cursor.moveToNext()) {
                    ScreenItem screen = readScreen(cursor);
                    if (screen == null) {
                        continue;
                    }

                    String path = screen.getPath();

                    synchronized (screenListsByKey) {

                        List<ScreenItem> subset = screenListsByKey.get(path);

                        if (subset == null) {
                            subset = new LinkedList<>();
                            screenListsByKey.put(path, subset);
                        }

                        subset.add(screen);
                    }
                }

                // Set only after every row was read; after an error, partial items still enable
                // cache reads because the cache is non-empty.
                cacheLoaded = true;

            } catch (SQLiteException error) {
                Logger.error(TAG, "Error caching screen table items: " + error.getMessage());
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }
    }

    public static void reset() {
        // The next getInstance builds a new, empty cache and re-reads the configured parameter
        // keys.
        instance = null;
    }

    private ScreenData findByUri(Uri uri) {
        return screensByPath.get(uri.toString());
    }
}
