package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.pritelor.core.model.DebugSettings;
import com.selbero.azimov.Controller;

import app.core.AppInfoStore;

import app.content.CachePrefs;
import app.content.KeyValueDbTable;
import app.content.ModelDatabase;

import network.NetworkState;

import app.util.Logger;
import app.util.SqliteDB;

import settings.BitmapStore;
import settings.BooleanStore;
import settings.DoubleStore;
import settings.FloatStore;
import settings.IntegerStore;
import settings.LongSettingSource;
import settings.SettingSource;
import settings.StringSettingSource;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings class where all the settings logic is performed.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class Settings {
  // Set only by initialize. Every public accessor calls checkInitialized first, so using any of
  // them before initialize throws a NullPointerException with a message that names the missing
  // call.
  private static Settings instance;

  private AppInfoStore source = null;
  private KeyValueDbTable table = null;

  private FloatStore floatStore;
  private IntegerStore integerStore;
  private LongSettingSource longStore;
  private DoubleStore doubleStore;
  private BooleanStore booleanStore;
  private StringSettingSource stringStore;
  private BitmapStore bitmapStore;

  // Builds the stores while table and source are still null. They get real values later through
  // setTable and setSource, which rebuild every store.
  private Settings(Context context) {
    createStores(context);
  }

  /**
   * Returns a cached String value for the specified key or initializes the cache.
   * @param key the key to retrieve
   * @param resID the default
   * @return the value
   */
  public static String getStringNonNullRes(String key, int resID) {
    return getStringNonNull(key, Controller.getAppContext().getString(resID));
  }

  public static boolean getBoolean4(String key, Boolean defaultValue) {
    return getBoolean(key, defaultValue);
  }

  public static String getStringResDefault(String key, int defaultId) {
    return getStringRes(key, defaultId);
  }

  public static String getString4(String key, String defaultValue) {
    return getString(key, defaultValue);
  }

  public static String getStringOrDefault(String key, String defaultValue) {
    return getString(key, defaultValue);
  }

  public static Boolean getBooleanOrResource(String key, int defaultId) {
    return getBooleanRes(key, defaultId);
  }

  public static Integer getInt(String key, int defaultValue) {
    return getInteger(key, defaultValue);
  }

  public static String getStringOrStore(String key, String defaultValue) {
    return getStringNonNull(key, defaultValue);
  }

  public static JSONArray getJsonArray(String key) {
    return getJsonArrayOrDefault(key);
  }

  public static String requireString(String key, String defaultValue) {
    return getStringNonNull(key, defaultValue);
  }

  public static String requireString(String key, int resID) {
    return getStringNonNullRes(key, resID);
  }

  // Returns null, not an empty array, when the delimiter is empty or when no value resolves. The
  // delimiter is a regular expression, so characters like "." or "|" must be escaped. This path
  // never reads or writes the CachePrefs cache.
  public static String[] getStringSplit(String key, String delimitedBy) {
    //Can't split without a dividing string
    if (TextUtils.isEmpty(delimitedBy)) {
      return null;
    }

    Settings.checkInitialized();
    String splittableString = Settings.instance.resolveValue(Settings.instance.getStringStore(), key, "");
    return TextUtils.isEmpty(splittableString)
        ? null
        : splittableString.split(delimitedBy);
  }

  /**
   * Returns a cached String value for the specified key, or the default if none exists.
   * @param key the key to retrieve
   * @param defaultValue the default value
   * @return the value
   */
  private static String loadString(String key, String defaultValue) {
    // Every typed getter uses the same prefixed key. Asking for one key through two different
    // types therefore reads one shared preference entry.
    String cacheKey = cacheKey(key);

    String value;
    // A cached entry wins even when it is stale. Only non-empty strings are ever written, so an
    // empty value is looked up again on every call.
    if (CachePrefs.getInstance().contains(cacheKey)) {
      value = CachePrefs.getInstance().getString(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", value, true));
    } else {
      value = Settings.instance.resolveValue(Settings.instance.getStringStore(), key, defaultValue);
      // Do not cache legit `empty` results.
      if (value != null && !value.isEmpty()) {
        CachePrefs.getInstance().putString(cacheKey, value);
      }
    }

    return value;
  }

  /**
   * Initialises the KV table with the default Model table.
   */
  public static void initDatabase() {
    // With no model database the table is applied as null, and the stores are rebuilt without
    // database access.
    SqliteDB sqliteDb = ModelDatabase.getDatabaseWrapper();

    KeyValueDbTable displaysDatabaseWrapper = null;

    if (sqliteDb != null) {
      SQLiteDatabase db = sqliteDb.getDatabase();
      displaysDatabaseWrapper = new KeyValueDbTable(db, "settings_kv",
          "key", "value",
          "default_value");
    }

    Settings.applyTable(displaysDatabaseWrapper);
  }

  /**
   * Initialize the settings class
   * @param context context
   */
  public static void initialize(Context context) {
    // Replaces any earlier instance, which drops the table and source that were applied to the old
    // one.
    Objects.requireNonNull(context, "context == null");
    Settings.instance = new Settings(context);
  }

  @SuppressLint("LogNotTimber")
  private static <T> void logResult(int level, SettingSource.Result<T> result) {
    // Only writes logs in debug builds. Levels other than INFO, DEBUG and VERBOSE are silently
    // dropped.
    if (DebugSettings.getInstance().isDebugEnabled()) {
      String logMsg = result.getKey() + ", (" + result.getSource() + "): " + result.getResult();
      // Replace newlines and tabs so a setting stays on one log line
      logMsg = logMsg.replaceAll("[\n\r\t]", " ");
      switch (level) {
        case Log.INFO:
          Log.i("Settings", logMsg);
          break;
        case Log.DEBUG:
          Log.d("Settings", logMsg);
          break;
        case Log.VERBOSE:
          Log.v("Settings", logMsg);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Returns a cached Bitmap for the specified key or initializes the cache.
   * @param key the key to retrieve
   * @param defaultId the default ResId for the bitmap
   * @param size the max pixel size of the bitmap
   * @return the bitmap
   */
  public static Bitmap getBitmap(String key, int defaultId, int size) {
    Settings.checkInitialized();
    return Settings.instance.getBitmapStore().getBitmap(key, defaultId, size);
  }

  /**
   * Returns a String resources for the specified key, or returns a default if none is found.
   * @param key the key for the value to retrieve
   * @param defaultId the default ResId for the string to retrieve
   * @return the string value
   */
  public static String getStringRes(String key, int defaultId) {
    return getString(key, Controller.getAppContext().getString(defaultId));
  }

  /**
   * Returns a cached String for the specified key, storing the default if none is found.
   * @param key key
   * @param defaultValue the default value
   * @return value value
   */
  public static String getStringNonNull(String key, String defaultValue) {
    // Both key and default must be non-null. loadString returns null only when a store returns
    // null, and in that case the default is written to the cache, so later calls return it from
    // cache.
    Settings.checkInitialized();
    Objects.requireNonNull(key);
    Objects.requireNonNull(defaultValue);
    String result = loadString(key, defaultValue);
    String cacheKey = cacheKey(key);
    if (result == null) {
      CachePrefs.getInstance().putString(cacheKey, defaultValue);
    } else {
      defaultValue = result;
    }
    return defaultValue;
  }

  // Does not call checkInitialized, so calling it before initialize throws a NullPointerException
  // on the instance field instead of giving the usual message.
  public static void setSource(AppInfoStore source) {
    Settings.instance.source = source;
    Settings.instance.createStores(Controller.getAppContext());
  }

  /**
   * Apply a table to settings.
   * @param table which to apply
   */
  public static void applyTable(KeyValueDbTable table) {
    Settings.checkInitialized();
    Settings.instance.setTable(table);
  }

  private static void checkInitialized() {
    Objects.requireNonNull(Settings.instance, "Settings instance is not initialized. Please initialize with " +
        "Settings.initialize(context)");
  }

  // Must run again whenever table or source changes, because each store keeps the table and source
  // it was built with. BitmapStore takes no source.
  private void createStores(Context context) {
    floatStore = new FloatStore(context, table, source);
    integerStore = new IntegerStore(context, table, source);
    longStore = new LongSettingSource(context, table, source);
    doubleStore = new DoubleStore(context, table, source);
    booleanStore = new BooleanStore(context, table, source);
    stringStore = new StringSettingSource(context, table, source);
    bitmapStore = new BitmapStore(context, table);
  }

  // A placeholder looks like {:name:} with word characters only, so "{:app_name:}" is looked up as
  // app_name. Placeholders that resolve to null or empty are left in the text. A null input
  // returns "", not null.
  public static String resolvePlaceholders(String value) {
    String result = "";
    if (value != null) {
      Pattern pattern = Pattern.compile("\\{:([\\w]+):\\}");
      Matcher matcher = pattern.matcher(value);
      String key;
      String resolvedKey;
      result = value;
      while (matcher.find()) {
        key = matcher.group();
        resolvedKey = key.replace("{:", "").replace(":}", "");
        String resolvedValue = getStringNoDefault(resolvedKey);
        if (!TextUtils.isEmpty(resolvedValue)) {
          // replace swaps every occurrence of the same placeholder in one step. A resolved value
          // is not scanned again, because the matcher still runs over the original input.
          result = result.replace(key, resolvedValue);
        }
      }
    }
    return result;
  }

  /**
   * Checks for the values of different settings in priority:
   * <ul>
   * <li>First checks in string resources.</li>
   * <li>Then checks in the database.</li>
   * <li>Finally, if no value is found it returns the default.</li>
   * </ul>
   * @param stringSource string source
   * @param key key
   * @param value value
   * @param <T> T
   * @return T
   */
  private <T> T resolveValue(SettingSource<T> stringSource, String key, T value) {
    // When the network is connected, both database lookups are skipped. The order then becomes
    // ANDROID_ resource, cache, resource, and finally the default.
    boolean useNetworkDatabase = NetworkState.isConnected();
    // The first lookup passes null rather than the caller's default. This keeps a default from
    // counting as a found ANDROID_ resource.
    SettingSource.Result<T> result = stringSource.readResource("ANDROID_" + key, null);

    if (!useNetworkDatabase && !result.getFoundResult()) {
      // Each source is tried with the ANDROID_ prefix before the plain key, so a platform-specific
      // entry overrides a shared one.
      result = stringSource.readDatabase("ANDROID_" + key, value);
    }

    if (!useNetworkDatabase && !result.getFoundResult()) {
      result = stringSource.readDatabase(key, value);
    }

    if (!result.getFoundResult()) {
      result = stringSource.readCached("ANDROID_" + key, value);
    }

    if (!result.getFoundResult()) {
      result = stringSource.readCached(key, value);
    }

    if (!result.getFoundResult()) {
      result = stringSource.readResource(key, value);
    }

    if (!result.getFoundResult()) {
      // The result is marked not found, so the log shows "default" as the origin of the value.
      result = new SettingSource.Result<>(key, "default", value, false);
    }

    Settings.logResult(Log.INFO, result);
    return result.getResult();
  }

  public void setTable(KeyValueDbTable table) {
    this.table = table;
    createStores(Controller.getAppContext());
  }

  /**
   * Returns a cached String value for the specified key, or null if none exists.
   * @param key the key to retrieve
   * @return the value, or null if none
   */
  public static String getStringNoDefault(String key) {
    return getString(key, null);
  }

  /**
   * Returns a cached String array value for the specified key, or initializes the cache.
   * @param key the key to retrieve
   * @param defaultValues the default value
   * @return the array of strings
   */
  public static String[] getStringArray(String key, String[] defaultValues) {
    Settings.checkInitialized();
    // The default is null here, so nothing is cached unless a real value resolves. A found value
    // is split on commas without trimming, so "a, b" gives "a" and " b".
    String result = loadString(key, null);
    if (result != null) {
      return result.split(",");
    }
    return defaultValues;
  }

  /**
   * Returns a cached double value for the specified key, or initialises the cache.
   * @param key the key to store
   * @param defaultValue the double value to assign
   * @return the double
   */
  public static Double getDouble(String key, Double defaultValue) {
    Settings.checkInitialized();
    Double result;
    Double value = defaultValue;

    String cacheKey = cacheKey(key);
    // The cached value is returned without checking the stores again. Only reload or clearing
    // CachePrefs picks up a changed setting.
    if (CachePrefs.getInstance().contains(cacheKey)) {
      result = CachePrefs.getInstance().getDouble(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", result, true));
      value = result;
    } else {
      result = Settings.instance.resolveValue(Settings.instance.getDoubleStore(), key, defaultValue);
      // resolveValue returns the caller's default when nothing is found. A non-null default is
      // therefore cached as if it were a real setting, and later calls that pass a different
      // default still get the first one.
      if (result != null) {
        value = result;
        CachePrefs.getInstance().putDouble(cacheKey, value);
      }
    }
    return value;
  }

  /**
   * Returns a cached integer value for the specified key, or initialises the cache.
   * @param key the key to store
   * @param defaultValue the int value to assign
   * @return the integer
   */
  public static Integer getInteger(String key, int defaultValue) {
    Settings.checkInitialized();
    Integer result;
    Integer value = defaultValue;

    String cacheKey = cacheKey(key);
    // Reduce database operations by caching in a shared preference
    if (CachePrefs.getInstance().contains(cacheKey)) {
      result = CachePrefs.getInstance().getInt(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", result, true));
      value = result;
    } else {
      result = Settings.instance.resolveValue(Settings.instance.getIntegerStore(), key, defaultValue);
      if (result != null) {
        value = result;
        CachePrefs.getInstance().putInt(cacheKey, value);
      }
    }
    return value;
  }

  /**
   * Returns a default JsonArray for the specified key, or initializes the cache.
   * @param key the key to retrieve
   * @return the value
   */
  public static JSONArray getJsonArrayOrDefault(String key) {
    // Always returns a JSONArray, never null. Both a missing value and invalid JSON give an empty
    // array.
    return getJsonArrayOr(key, null);
  }

  /**
   * Returns a cached jsonArray value for the specified key, or initializes the cache.
   * @param key the key to store
   * @param defaultValue the json array to assign
   * @return the array of jsonObjects
   */
  public static JSONArray getJsonArrayOr(String key, String defaultValue) {
    JSONArray result = null;
    String value = getString(key, defaultValue);

    try {
      if (!TextUtils.isEmpty(value)) {
        result = new JSONArray(value);
      }
    } catch (JSONException e) {
      Logger.logDebug("Settings", "getJSONArray", e); //NOSONAR
    }

    if (result == null) {
      result = new JSONArray();
    }

    return result;
  }

  /**
   * Get a JSONObject with this key.
   * @param key the stored value
   * @return the json object for this field, or an empty object if not found
   */
  public static JSONObject getJsonObject(String key) {
    JSONObject result;

    try {
      String value = getString(key, null);
      if (!TextUtils.isEmpty(value)) {
        result = new JSONObject(value);
      } else {
        result = new JSONObject();
      }
    } catch (JSONException e) {
      Logger.logDebug("Settings", "getJSONObject", e); //NOSONAR
      result = new JSONObject();
    }
    return result;
  }

  // Unlike getJsonObject, this returns defaultValue, which may be null, for both empty and invalid
  // JSON.
  public static JSONObject getJsonObjectOr(String key, JSONObject defaultValue) {
    JSONObject result;

    try {
      String value = getString(key, null);
      if (!TextUtils.isEmpty(value)) {
        result = new JSONObject(value);
      } else {
        result = defaultValue;
      }
    } catch (JSONException e) {
      Logger.logError("Settings", "getJSONObject(" + key + ") has invalid JSON", e);
      result = defaultValue;
    }
    return result;
  }

  /**
   * Returns a cached long value for the specified key, or initialises the cache.
   * @param key the key to store
   * @param defaultValue the long value to assign
   * @return the long
   */
  public static long getLong(String key, long defaultValue) {
    Settings.checkInitialized();
    Long result;
    Long value = defaultValue;

    String cacheKey = cacheKey(key);
    if (CachePrefs.getInstance().contains(cacheKey)) {
      // The default passed to CachePrefs only matters if the entry disappears between contains and
      // get.
      result = CachePrefs.getInstance().getLong(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", result, true));
      value = result;
    } else {
      result = Settings.instance.resolveValue(Settings.instance.getLongStore(), key, defaultValue);
      // Do not cache legit `empty` results.
      if (result != null) {
        value = result;
        CachePrefs.getInstance().putLong(cacheKey, value);
      }
    }
    return value;
  }

  /**
   * Returns a cached boolean value for the specified key, or initialises the cache.
   * @param key the key to store
   * @param defaultId the boolean resource id for the default value
   * @return the boolean
   */
  public static Boolean getBooleanRes(String key, int defaultId) {
    Context context = Controller.getAppContext();
    // The resource is read before checkInitialized runs, so a bad id fails even when the setting
    // is cached.
    return getBoolean(key, context.getResources().getBoolean(defaultId));
  }

  /**
   * Returns a cached boolean value for the specified key, or initialises the cache.
   * @param key the key to store
   * @param defaultValue the boolean value to assign
   * @return the boolean
   */
  public static Boolean getBoolean(String key, Boolean defaultValue) {
    Settings.checkInitialized();
    Boolean result;

    Boolean value = defaultValue;

    String cacheKey = cacheKey(key);
    if (CachePrefs.getInstance().contains(cacheKey)) {
      result = CachePrefs.getInstance().getBoolean(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", result, true));
      value = result;
    } else {
      result = Settings.instance.resolveValue(Settings.instance.getBooleanStore(), key, defaultValue);
      // Do not cache legit `empty` results.
      if (result != null) {
        value = result;
        CachePrefs.getInstance().putBoolean(cacheKey, value);
      }
    }
    return value;
  }

  /**
   * Returns a cached float value for the specified key, or initialises the cache.
   * @param key the key to retrieve
   * @param defaultValue the default float to retrieve, or initializes the cache
   * @return the value
   */
  public static Float getFloat(String key, Float defaultValue) {
    Settings.checkInitialized();
    Float result;
    Float value = defaultValue;

    String cacheKey = cacheKey(key);
    if (CachePrefs.getInstance().contains(cacheKey)) {
      result = CachePrefs.getInstance().getFloat(cacheKey, defaultValue);
      Settings.logResult(Log.VERBOSE, new SettingSource.Result<>(key, "cache", result, true));
      value = result;
    } else {
      result = Settings.instance.resolveValue(Settings.instance.getFloatStore(), key, defaultValue);
      // Do not cache legit `empty` results.
      if (result != null) {
        value = result;
        CachePrefs.getInstance().putFloat(cacheKey, value);
      }
    }

    return value;
  }

  /**
   * Returns a cached String value for the specified key or initializes the cache.
   * @param key the key to retrieve
   * @param defaultValue the default value if the value isn't in the cache
   * @return the value in the cache
   */
  public static String getString(String key, String defaultValue) {
    Settings.checkInitialized();

    return loadString(key, defaultValue);
  }

  // Example: key "color" is stored under "settings_kv_color".
  public static String cacheKey(String key) {
    return "settings_kv_" + key;
  }

  private SettingSource<String> getStringStore() {
    return stringStore;
  }

  /**
   * Method to allow a manual (forced) reload of the database
   */
  public static void reload() {
    // Rebuilds the stores from the current model database. It does not clear CachePrefs, so keys
    // that were already cached keep their old values.
    initDatabase();
  }

  private BitmapStore getBitmapStore() {
    return bitmapStore;
  }

  private SettingSource<Boolean> getBooleanStore() {
    return booleanStore;
  }

  private SettingSource<Double> getDoubleStore() {
    return doubleStore;
  }

  private SettingSource<Float> getFloatStore() {
    return floatStore;
  }

  private SettingSource<Integer> getIntegerStore() {
    return integerStore;
  }

  private SettingSource<Long> getLongStore() {
    return longStore;
  }
}
