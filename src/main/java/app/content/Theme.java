/*
 * Holds the app's runtime look-and-feel values. loadFromDatabase reads the theme table's pre-main
 * rows for android or all and files each value into a static, synchronized per-type cache. The
 * getters look names up in those caches, optionally falling back to app resources through
 * ResourceUtils, and lookups that consult resources store the outcome, including null, until
 * clearCaches empties them. Drawables may come from literal colours, cached network images, cached
 * colours or resources. checkAssetsAsync downloads pre-main network assets on a disk thread.
 * DimenLookup, DrawableLookup and ColorLookup are builders that try prefixed and suffixed names
 * before plain names and a default resource.
 */
package app.content;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.selbero.azimov.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteException;

import app.adapter.BooleanCallback;
import app.resources.DrawableResources;
import network.NetworkState;
import app.sync.AppExecutors;
import app.util.AppUtils;
import app.util.CursorUtil;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.MediaCache;
import app.util.SqliteDB;
import app.util.ViewUtil;

/**
 * The theme model is for setting look/feel dynamically.  Each theme attribute may have an android identifier and a value.
 *
 */
public class Theme extends Entity2 {

    @Override
    public String getTableName() {
        return "theme";
    }
    /**
     * parseFlag compares values against these words case-insensitively; any other text counts as
     * neither true nor false.
     */
    private static final String[] FALSE_VALUES = {"0", "false", "no"};
    private static final String[] TRUE_VALUES = {"1", "true", "yes"};

    /**
     * Each cache maps a theme name to its value. A key present with a null value records that the
     * name resolved to nothing, and the containsKey checks below rely on this.
     */
    private static final Map<String, Integer> colorCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Float> floatCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Integer> intCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> stringCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, Boolean> flagCache = Collections.synchronizedMap(new HashMap<>());
    private static final Map<String, String> imageCache = Collections.synchronizedMap(new HashMap<>());

    /**
     * Returns a BitmapDrawable, ColorDrawable or StateListDrawable OR theme bitmaps with in a set.
     */
    public static Drawable getDrawable(Context context, int resId) {
        // Only theme values are consulted for state variants, because isResource is false; the
        // resource itself is used when no variant exists.
        String resName = getResourceName(resId);

        // look for a version of this drawable with a pressed or checked state
        Drawable d = buildStateList(resName, false);

        if (d == null) {
            // A missing resource leaves d null, which is returned to the caller.
            try {
                d = ContextCompat.getDrawable(context, resId);
            } catch (Resources.NotFoundException e) {

            }
        }
        return d;
    }

    /**
     * Checks for special named drawable states for pressed or checked and build a stateslist if applicable.
     *
     * @param isResource if true then also consult app resources
     */
    public static StateListDrawable buildStateList(String resName, boolean isResource) {

        // A StateListDrawable uses the first state set that matches, so the order of the addState
        // calls sets priority: pressed, checked, selected, focused, disabled, and then normal.
        // Normal uses an empty set, which matches every state, so it is added last as the
        // catch-all.
        StateListDrawable stateListDrawable = new StateListDrawable();
        boolean has = false;

        // look for pressed drawable
        Drawable pressed = getDrawableByName(resName + "_pressed", isResource);

        if (pressed != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressed);

            has = true;
        }

        // look for checked
        Drawable checked = getDrawableByName(resName + "_checked", isResource);

        if (checked != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checked);

            has = true;
        }

        // look for selected
        Drawable selected = getDrawableByName(resName + "_selected", isResource);

        if (selected != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selected);

            has = true;
        }


        // look for focused
        Drawable focused = getDrawableByName(resName + "_focused", isResource);

        if (focused != null) {
            stateListDrawable.addState(new int[]{android.R.attr.state_focused}, focused);

            has = true;
        }

        //look for disabled
        Drawable disabled = getDrawableByName(resName + "_disabled", isResource);

        if (disabled != null) {
            // The negative attribute matches when the view is not enabled.
            stateListDrawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
            has = true;
        }

        Drawable normal = getDrawableByName(resName + "_normal", isResource);

        if (normal != null) {
            stateListDrawable.addState(new int[]{}, normal);
            has = true;
        }
        // Returns null when no variant exists, so callers fall back to the plain drawable. For
        // example, if "button" has only "button_pressed", the result is a list with one state.
        if (has) {
            return stateListDrawable;
        }

        return null;
    }

    public static boolean getFlag(String name, boolean defValue) {
        // cached?
        Boolean result = flagCache.get(name);

        // containsKey separates a cached null from a name that has never been looked up.
        if ((result == null) && !flagCache.containsKey(name)) {
            // a flag may also be stored as a string value
            String value = stringCache.get(name);

            // A flag stored as a string, for example "Yes", parses to true. Unrecognised text
            // falls through to resources.
            if (value != null) {
                result = parseFlag(value);
            }

            if (result == null) {
                // try resource next

                // load from resources if available
                result = ResourceUtils.getBoolean2(name, defValue);
            }

            // A non-null result cached here is returned to later calls whatever defValue they
            // pass; a cached null still yields that call's defValue.
            flagCache.put(name, result);
        }

        // no value yet?
        if (result == null) {
            result = defValue;
        }

        return result;
    }

    public static String getStringByName(String name, boolean fallback) {
        // cached?
        String result = stringCache.get(name);

        // A null result is cached even without fallback, so a later call with fallback true for
        // the same name also gets null and skips resources.
        if ((result == null) && !stringCache.containsKey(name)) {
            // load from resources if allowed
            if (fallback && (result == null)) {
                result = ResourceUtils.getStringByName(name);
            }

            stringCache.put(name, result);
        }

        return result;
    }

    /**
     * Resolves references and reads the value as a float, so the resource must hold a float value.
     */
    private static float getFloatResource(Context cxt, int id) {
        TypedValue outValue = new TypedValue();

        cxt.getResources().getValue(id, outValue, true);

        return outValue.getFloat();
    }

    /**
     * Runs on a disk executor thread started by checkAssetsAsync. The result is true only when at
     * least one pre-main http(s) asset exists and every fetch returned a file. No table, no rows
     * or a query error give false.
     */
    private static void preloadThemeAssets(final BooleanCallback callback) {
        Cursor cursor = null;
        boolean assetsAvailable = false;

        final SqliteDB model = ModelDatabase.getDatabaseWrapper();

        if (model != null && SqliteDB.tableExists(model, "theme")) {
            try {
                cursor = model.rawQuery("SELECT value FROM theme WHERE (os='android' OR os='all') AND (value LIKE 'http://%' OR value LIKE 'https://%') AND requirement='pre-main'");
            } catch (SQLException e) {
            }
        }

        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    assetsAvailable = true;

                    while (cursor.moveToNext()) {
                        final String url = cursor.getString(0);

                        // &= keeps fetching the remaining URLs after a failure, while a single
                        // null fetch makes the result false.
                        assetsAvailable &= (MediaCache.getInstance().fetchFile(url) != null);
                    }
                }
            } catch (Throwable t) {
                Logger.logError("Theme", "Error downloading assets", t);
            } finally {
                CursorUtil.closeQuietly(cursor);
            }
        }

        // Copied into a final local so that the lambda can capture it.
        final boolean finalResult = assetsAvailable;

        /**
         * Notify of completion on main thread no matter what
         */
        AppUtils.runOnMainThread(() -> notifyCallback(callback, finalResult));
    }

    /**
     * Returns true or false for the listed words in any letter case; for example, "YES" gives
     * true. Anything else, such as "off", gives null so that callers can fall back.
     */
    private static Boolean parseFlag(String value) {
        Boolean result = null;

        // any value?
        if (AppUtils.isNotEmpty(value)) {
            for (String s : TRUE_VALUES) {
                if (value.equalsIgnoreCase(s)) {
                    result = true;

                    break;
                }
            }

            // not true then try false
            if (result == null) {
                for (String s : FALSE_VALUES) {

                    if (value.equalsIgnoreCase(s)) {
                        result = false;

                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A missing # is added, so "ff0000" is parsed as "#ff0000", which is opaque red 0xFFFF0000.
     * Text that Color.parseColor rejects is logged and gives null, as does null input.
     */
    public static Integer parseColor(String s) {
        Integer ret = null;

        if (s != null) {
            if (!s.startsWith("#")) {
                // assume hex colour
                s = "#" + s;
            }

            // parse as hex sequence
            try {
                ret = Color.parseColor(s);
            } catch (IllegalArgumentException ex) {
                Logger.debug("Theme", "parseColor:" + ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Loads theme items pre main and caches values for API lookups
     */
    public static void loadFromDatabase() {
        SqliteDB model = ModelDatabase.getDatabaseWrapper();

        if (model != null) {
            Cursor preMain = null;

            try {
                // Only rows for android or all with requirement pre-main are loaded. The load
                // stops quietly on an SQLiteException, and the cursor is closed in every case.
                preMain = model.rawQuery("SELECT name, type, value, resolution FROM theme WHERE (os='android' OR os='all') AND requirement='pre-main'");

                while (preMain.moveToNext()) {
                    String name = preMain.getString(0);
                    String type = preMain.getString(1);
                    String value = preMain.getString(2);
                    preMain.getString(3);

                    // Unknown or empty type strings give null, and such a row is logged and
                    // skipped.
                    ThemeType tt = ThemeType.parse(type);

                    if (tt != null) {
                        Float floatValue;
                        Integer integerValue;

                        switch (tt) {
                            // A dimen is tried as both a float and an int. For example, "12" fills
                            // both caches, "12.5" fills only the float cache, and text that is not
                            // a number fills neither.
                            case dimen:

                                floatValue = null;

                                try {
                                    floatValue = Float.valueOf(value);

                                    floatCache.put(name, floatValue);
                                } catch (NumberFormatException nfe) {

                                }

                                integerValue = null;

                                try {
                                    integerValue = Integer.parseInt(value);

                                    intCache.put(name, integerValue);
                                } catch (NumberFormatException nfe) {

                                }
                                break;
                            case color:
                                // An unparsable colour is stored as null. Because the key then
                                // exists, getColorByName returns null for that name without
                                // consulting resources.
                                colorCache.put(name, parseColor(value));
                                break;
                            case flag:
                                Boolean b = parseFlag(value);

                                // Unrecognised flag text is not cached, which leaves getFlag free
                                // to read resources.
                                if (b != null) {
                                    flagCache.put(name, b);
                                }
                                break;
                            case string:
                                stringCache.put(name, value);
                                break;
                            case image:
                                imageCache.put(name, value);
                                break;
                            // Rows of type font_spec, font and size are not cached here.
                            default:
                                break;
                        }
                    } else {
                        Logger.error("Theme", "Unrecognised theme type " + type);
                    }
                }
            } catch (SQLiteException ex) {
                Logger.debug("Theme", ex.getMessage());
            } finally {
                CursorUtil.closeQuietly(preMain);
            }
        }
    }

    /**
     * After clearing, lookups consult resources again until loadFromDatabase refills the caches.
     */
    public static void clearCaches() {
        colorCache.clear();
        floatCache.clear();
        intCache.clear();
        stringCache.clear();
        flagCache.clear();
        imageCache.clear();
    }

    /**
     * With no event title, or when offline, the callback gets false at once on the caller's
     * thread. Otherwise the work moves to the disk executor, and the callback later runs on the
     * main thread.
     */
    public static void checkAssetsAsync(final BooleanCallback callback) {
        if (TextUtils.isEmpty(ModelBootstrap.getEventTitle())) {
            // no active conference so assets do not need downloading
            if (callback != null) {
                callback.onResult(false);
            }
        } else if (NetworkState.isOffline()) {
            // not online so do not bother
            if (callback != null) {
                callback.onResult(false);
            }
        } else {
            AppExecutors.getDisk().execute(() -> preloadThemeAssets(callback));
        }
    }

    /**
     * Reads only a file already in the media cache, decoded at a sample size for the screen.
     * Nothing is downloaded, and a missing file or a decode error gives null.
     */
    private static Bitmap loadBitmap(final String url) {
        Bitmap ret = null;

        if (url != null) {
            File f = MediaCache.getInstance().getCachedFile(url);

            if (f != null) {
                try {
                    ret = ImageUtil.decodeSampledPath(f.getPath(), ImageUtil.getScreenSize());
                } catch (Throwable t) {
                    Logger.info("Theme", t.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Theme rows are not hydrated as entities, so calling this throws.
     */
    @Override
    protected void hydrate2() {
        throw new AbstractMethodError();
    }

    /**
     * Asks the theme without resource fallback, so nothing is cached under the name when the theme
     * lacks it. In that case the colour resource is read by id.
     */
    public static int getColor(Context context, int resId) {
        String name = getResourceName(resId);

        Integer ret = getColorByName(context, name, false);

        if (ret == null) {
            ret = ContextCompat.getColor(context, resId);
        }
        return ret;
    }

    /**
     * Gets colour by name and optionally consults app resource colours.
     *
     * @param name     the name of the colour
     * @param fallback if true then use resource colour for value if not set in theme
     */
    public static Integer getColorByName(Context cxt, String name, boolean fallback) {
        Integer result = colorCache.get(name);

        if ((result == null) && !colorCache.containsKey(name)) {
            // attempt to load from resource
            if (fallback) {
                result = ResourceUtils.getColorByName(cxt, name);

                // cache value; a lookup without fallback leaves a later fallback lookup free to read it
                colorCache.put(name, result);
            }
        }

        return result;
    }

    public static float getFloat(String name, float defaultValue) {
        Float value = getFloatByName(name, true);

        return (value == null) ? defaultValue : value;
    }

    public static float getDimen(String name, int defaultResourceId) {
        Float value = getFloatByName(name, true);
        if (value == null) {
            // The default resource is read as a float value, not as a dimension.
            return getFloatResource(Controller.getAppContext(), defaultResourceId);
        }

        return value;
    }

    public static Float getFloatByName(String name, boolean fallback) {
        Float result = floatCache.get(name);

        if ((result == null) && !floatCache.containsKey(name)) {
            if (fallback) {
                // load from resources
                result = ResourceUtils.getFloat(name);

                // cache value; a lookup without fallback leaves a later fallback lookup free to read it
                floatCache.put(name, result);
            }
        }

        return result;
    }

    public static int getInt(String name, int defaultValue) {
        Integer value = getIntByName(name, true);

        return (value == null) ? defaultValue : value;
    }

    public static Integer getIntByName(String name, boolean fallback) {
        Integer result = intCache.get(name);

        // As in getStringByName, a null result is cached even without fallback.
        if ((result == null) && !intCache.containsKey(name)) {
            if (fallback) {
                // load from resources
                result = ResourceUtils.getIntegerByName(name);
            }

            intCache.put(name, result);
        }
        return result;
    }

    public static int getIntResource(int id) {

        // The resource's entry name doubles as the theme key, so a theme int with that name
        // overrides the resource value.
        int def = Controller.getAppContext().getResources().getInteger(id);
        String name = getResourceName(id);

        return getInt(name, def);
    }

    public static int getIntOrResource(String name, int defaultResourceId) {
        int def = Controller.getAppContext().getResources().getInteger(defaultResourceId);

        return getInt(name, def);
    }

    public static float getDimenOrResource(String name, int defaultResourceId) {
        // The default dimension is in pixels and is converted with pxToSp before use.
        float def = AppUtils.pxToSp(Controller.getAppContext().getResources().getDimensionPixelSize(defaultResourceId));

        return getFloat(name, def);
    }


    private static Drawable loadDrawable(Context cxt, final String resName) {

        Drawable ret = null;

        if (TextUtils.isEmpty(resName)) {
            return ret;
        }

        // look in network cache
        if (resName.startsWith("http://") || resName.startsWith("https://")) {
            // Network images come only from the media cache; any other name is treated as a
            // resource name.
            Bitmap b = loadBitmap(resName);

            if (b != null) {
                ret = ImageUtil.toDrawable(cxt, b);
            }
        } else {
            // look in resources
            ret = ResourceUtils.getDrawableByName(cxt, resName);
        }
        return ret;
    }

    /**
     * Gets a named image or color colour/resource in the following order
     * <ul>
     * <li>network image</li>
     * <li>colour</li>
     * <li>resource</li>
     * </ul>
     *
     * @param fallback if true then use resource value
     */
    public static Drawable getDrawableByName(String name, boolean fallback) {
        Drawable ret = null;
        Context cxt = Controller.getAppContext();

        // check for colour
        if (!TextUtils.isEmpty(name)) {
            // A literal colour is accepted, with "0x" rewritten to "#"; for example, "0xFF336699"
            // becomes "#FF336699". An invalid literal returns null at once and skips the resource
            // fallback.
            if (name.startsWith("#") || name.startsWith("0x")) {
                name = name.replace("0x", "#");

                try {
                    ret = new ColorDrawable(Color.parseColor(name));
                } catch (IllegalArgumentException ex) {
                    Logger.logDebug("Theme", "Illegal color", ex);

                    return null;
                }
            } else {

                // An image entry is tried before a colour entry with the same name, and a failed
                // image load falls through to the colour.
                String url = imageCache.get(name);

                if (url != null) {
                    ret = loadDrawable(cxt, url);
                }

                // try colour next
                if (ret == null) {
                    Integer color = colorCache.get(name);

                    if (color != null) {
                        ret = new ColorDrawable(color);
                    }
                }
            }
        }

        // look in resources as last ditch attempt if fallback is enabled
        if (fallback) {
            if (ret == null) {
                ret = ResourceUtils.getDrawableByName(cxt, name);
            }

            if (ret == null) {
                // check for colour binding value
                Integer color = ResourceUtils.getColorByName(cxt, name);

                // A resource colour value of 0 is not turned into a drawable.
                if ((color != null) && (color != 0)) {
                    ret = new ColorDrawable(color);
                }
            }
        }
        return ret;
    }

    public static String getResourceName(int id) {
        return getResourceEntryName2(Controller.getAppContext(), id);
    }

    public static String getResourceEntryName2(Context cxt, int id) {
        String resName = null;

        // A null context gives null instead of a resource lookup.
        if (cxt != null) {
            resName = cxt.getResources().getResourceEntryName(id);
        }
        return resName;
    }

    public static String getResourceTypeName2(Context cxt, int id) {
        return cxt.getResources().getResourceTypeName(id);
    }

    /**
     * cxt is not used; the default is read through the app context.
     */
    public static int getIntOrName(Context cxt, String theme, int resId) {
        return getIntOrResource(theme, resId);
    }

    public static String getStringValue(String themeColor) {
        return Theme.getStringByName(themeColor, true);
    }

    private static void notifyCallback(BooleanCallback callback, boolean result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    // tints the drawable with the themed colour of the given colour resource
    public static void applyColorTint(Context context, Drawable drawable, int resId) {
        ViewUtil.tintDrawable(drawable, getColor(context, resId));
    }

    public static void tintDrawable(Context context, Drawable drawable, int resId) {
        applyColorTint(context, drawable, resId);
    }

    public enum ThemeType {
        color, dimen, font_spec, font, image, size, string, flag;

        /**
         * Matching is case-insensitive using Locale.US, so "Color" gives color. Unknown or empty
         * text gives null.
         */
        static ThemeType parse(String s) {
            ThemeType ret = null;

            if (!TextUtils.isEmpty(s)) {
                try {
                    ret = ThemeType.valueOf(s.toLowerCase(Locale.US));
                } catch (Exception ex) {
                    Logger.debug("Theme", "Unknown theme type " + s);
                }
            }
            return ret;
        }
    }

    /**
     * Resolves a dimension from theme names built around a resource's entry name. It falls back to
     * defaultValue and then to the resource itself.
     */
    public static class DimenLookup {
        Context context;
        ArrayList<String> keys = new ArrayList<>();
        String prefix = "";
        String suffix = "";
        Float defaultValue;
        int resId;
        private String resourceName;

        private DimenLookup(Context cxt) {
            this.context = cxt;
        }

        /**
         * For each key, the prefixed and suffixed name is tried with resource fallback, then the
         * bare key. The bare key consults resources only when no resId is set, because the
         * resource is read by id at the end. For example, prefix "list_" with a resource named
         * "title_size" tries "list_title_size" and then "title_size". The final fallback from
         * getDimension is in pixels.
         */
        public Float resolveFloat() {
            Float retVal = null;
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    retVal = getFloatByName(prefix + key + suffix, true);
                }
                if (retVal == null) {
                    retVal = getFloatByName(key, resId == 0);
                }
                if (retVal != null) {
                    break;
                }

            }

            if (retVal == null && defaultValue != null) {
                retVal = defaultValue;
            }

            if (retVal == null && resId != 0) {
                retVal = context.getResources().getDimension(resId);
            }
            return retVal;
        }

        /**
         * Requires resolveFloat to find a value; any fraction is truncated.
         */
        public int resolveInt() {
            return resolveFloat().intValue();
        }


        /**
         * The prefixed name is read from the int cache, while the bare key is read as a float and
         * truncated. defaultValue is not consulted, and the resource fallback uses getInteger.
         */
        public Integer resolveInteger() {
            Integer retVal = null;
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    retVal = getIntByName(prefix + key + suffix, true);
                }
                if (retVal == null) {
                    Float fval = getFloatByName(key, resId == 0);
                    if (fval != null) {
                        retVal = fval.intValue();
                    }
                }
                if (retVal != null) {
                    break;
                }

            }
            if (retVal == null && resId != 0) {
                retVal = context.getResources().getInteger(resId);
            }
            return retVal;
        }

        /**
         * Follows the same order as resolveFloat, but the resource fallback is the resource's
         * pixel size converted with pxToSp.
         */
        public Float resolvePixelSize() {
            Float retVal = null;
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    retVal = getFloatByName(prefix + key + suffix, true);
                }
                if (retVal == null) {
                    retVal = getFloatByName(key, resId == 0);
                }
                if (retVal != null) {
                    break;
                }

            }

            if (retVal == null && defaultValue != null) {
                retVal = defaultValue;
            }

            if (retVal == null && resId != 0) {
                retVal = AppUtils.pxToSp(context.getResources().getDimensionPixelSize(resId));
            }
            return retVal;
        }

        /**
         * A non-zero id adds its entry name as a lookup key, while id 0 adds no key.
         */
        public DimenLookup withResId(int resId) {
            this.resId = resId;
            if (resId != 0) {
                resourceName = getResourceEntryName2(context, resId);
                keys.add(resourceName);
            }
            return this;
        }

        public static DimenLookup of(Context cxt) {
            return new DimenLookup(cxt);
        }


        public DimenLookup withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public DimenLookup withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }


    }

    /**
     * Builds a drawable from theme names, a resource id and an optional tint.
     */
    public static class DrawableLookup {
        private ArrayList<String> keys = new ArrayList<>();
        private Context cxt;
        private String prefix = "";
        private String suffix = "";
        private int resId;
        private String resName;
        private int tint;

        private DrawableLookup(Context cxt) {
            this.cxt = cxt;
        }

        public static DrawableLookup ofResource(int resId) {
            DrawableLookup dl = new DrawableLookup(Controller.getAppContext());
            dl.withResId(resId);
            return dl;
        }

        public static DrawableLookup ofName(String name) {
            DrawableLookup dl = new DrawableLookup(Controller.getAppContext());
            dl.withName(name);
            return dl;
        }

        /**
         * resourceType decides both which bare keys may consult resources and how the final
         * fallback reads the resource by id.
         */
        public Drawable build() {
            if (cxt == null) {
                cxt = Controller.getAppContext();
            }
            Drawable retVal = null;

            String resourceType = resId != 0 ? getResourceTypeName2(cxt, resId) : null;

            for (String key : keys) {
                // Use empty strings as placeholders if not set
                if (prefix == null) {
                    prefix = "";
                }
                if (suffix == null) {
                    suffix = "";
                }

                String name = prefix + key + suffix;
                retVal = Theme.getDrawableByName(name, true);
                if (retVal == null) {
                    // only check resources for colors or when there is no resource of our own
                    retVal = Theme.getDrawableByName(key, TextUtils.equals(resourceType, "color") || resName == null);
                }
                if (retVal != null) {
                    break;
                }
            }

            // fall back on our own resource
            if (retVal == null && resId != 0) {
                // Only drawable and colour resources are read; other resource types leave the
                // result null.
                if (TextUtils.equals(resourceType, "drawable")) {
                    retVal = ResourceUtils.getDrawable(cxt, resId);
                } else if (TextUtils.equals(resourceType, "color")) {
                    Integer color = ResourceUtils.getColor(cxt, resId);
                    if (color != null) {
                        retVal = new ColorDrawable(color);
                    }
                }
            }

            // A tint of 0 means no tint. mutate() gives the wrapped drawable its own state, so the
            // tint does not reach other drawables that share it.
            if (retVal != null && tint != 0) {
                retVal = DrawableCompat.wrap(retVal);
                DrawableCompat.setTint(retVal.mutate(), tint);
            }
            return retVal;
        }


        public DrawableLookup withResId(int resId) {
            this.resId = resId;
            if (resId != 0) {
                resName = getResourceName(resId);
                keys.add(resName);
            }
            return this;
        }

        public static DrawableLookup of(Context cxt) {
            return new DrawableLookup(cxt);
        }

        public DrawableLookup withName(String name) {
            keys.add(name);
            return this;
        }

        public DrawableLookup withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public DrawableLookup withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }

        public DrawableLookup withTint(int tint) {
            this.tint = tint;
            return this;
        }


    }

    /**
     * Resolves a colour from theme names built around a colour resource's entry name, with the
     * resource itself as the fallback.
     */
    public static class ColorLookup {
        Context context;
        ArrayList<String> keys = new ArrayList<>();
        String prefix = "";
        String suffix = "";
        int colorResId;

        private ColorLookup(Context cxt) {
            this.context = cxt;
        }

        /**
         * Uses the same key order as DimenLookup; bare keys consult resources only when no colour
         * resource id is set.
         */
        private Integer resolveCached() {
            Integer retVal = null;
            for (String key : keys) {

                if (!TextUtils.isEmpty(prefix) || !TextUtils.isEmpty(suffix)) {
                    retVal = getColorByName(context, prefix + key + suffix, true);
                }
                if (retVal == null) {
                    retVal = getColorByName(context, key, colorResId == 0);
                }
                if (retVal != null) {
                    break;
                }
            }
            return retVal;
        }

        /**
         * A theme or cached value wins; otherwise the colour resource is read through
         * ResourceUtils.
         */
        public Integer resolve() {
            Integer retVal = resolveCached();
            if (retVal == null) {
                retVal = ResourceUtils.getColor(context, colorResId);
            }
            return retVal;
        }

        /**
         * Requires withResId to have been called first. Unlike resolve, it returns a primitive and
         * reads the resource with Context.getColor.
         */
        public int resolveColor() {
            if (colorResId == 0) {
                throw new IllegalStateException("No default color resource provided");
            }
            Integer retVal = resolveCached();
            if (retVal == null) {
                return context.getColor(colorResId);
            }
            return retVal;
        }

        public ColorLookup withResId(int colorResId) {
            this.colorResId = colorResId;
            // Adds the resource's entry name as a lookup key, so a theme colour with that name
            // overrides the resource.
            this.keys.add(getResourceName(colorResId));
            return this;
        }

        public static ColorLookup of(Context cxt) {
            return new ColorLookup(cxt);
        }


        public ColorLookup withPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public ColorLookup withSuffix(String suffix) {
            this.suffix = suffix;
            return this;
        }


    }
}
