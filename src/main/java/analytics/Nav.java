/*
 * Describes one in-app navigation target as a path plus a string-to-string parameter map, and
 * converts between that form, deep-link URIs and the fragments that show it. The static init call
 * fills shared registries: paths to fragment class names or factories, alias paths to canonical
 * paths, and alias parameter keys to canonical keys. Lookups and the path and link constructors
 * read those registries, so init has to run first. Instances come from a path, a link Uri, a
 * content object or a copy of a registry template, and the path and link constructors merge extra
 * params from ScreenCache and may rewrite the target to the tabs screen. Typed getters and setters
 * wrap the parameter map, and buildUrl turns it back into a link.
 */
package analytics;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import com.pritelor.core.fragment.DebugFragment;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;

import app.game.GameActionFragment;
import app.game.GameFragment;
import app.game.GameRulesFragment;
import app.game.LeaderboardFragment;

import app.content.DataObject;
import app.content.Event;
import app.content.ModelBootstrap;
import app.content.Theme;
import app.content.Venue;

import app.config2.AppConfig;

import app.resources.StringIds;

import app.extensions.LocationParser;

import app.util.ArrayUtils;
import app.util.AppUtils;
import app.util.EntityFactory;
import app.util.JsonArrayUtil;
import app.util.LocationUtil;
import app.util.Logger;
import app.util.NavigationArgs;

import app.sync.SyncPrefs;

import search.SearchTabFactory;

import app.ui2.SearchResultsFragment;


import app.attendee.login.AttendeeLoginFragment;


import ui.dialog.ConfirmDialogFragment;

import qrcode.QrCodeFragment;

import radar.RadarFragment;

import app.beacon2.BeaconDebugFragment;
import app.beacon2.DiagnosticsFragment;

import app.ui2.AboutFragment;
import app.ui2.ActionLinksFragment;
import app.ui2.AttendeeStreamFragment;
import app.ui2.BadgeScannerFragment;
import app.ui2.CategoryListFragment;
import app.ui2.ConversationFragment;
import app.ui2.DirectMessageListFragment;
import app.ui2.EventPollsFragment;
import app.ui2.WebFragment;
import app.ui2.ImageViewerFragment;
import app.ui2.IndexListFragment;
import app.ui2.InterstitialFragment;
import app.ui2.ItemDetailFragment;
import app.ui2.ItemListFragment;
import app.ui2.MainTabsFragment;
import app.ui2.MessagePostFragment;
import app.ui2.MessageThreadListFragment;
import app.ui2.MyProfileFragment;
import app.ui2.PrivacySettingsFragment;
import app.ui2.RolesListFragment;
import app.ui2.ScannerFragment;
import app.ui2.SerialEventsFragment;
import app.ui2.SessionListFragment;
import app.ui2.SessionListFragment2;
import app.ui2.SearchFragment;
import app.ui2.TabbedAttendeeFragment;
import app.ui2.TabbedFragment;
import app.ui2.TabbedFragment2;
import app.ui2.TabsFragment;
import app.ui2.VenueCategoryFragment;
import app.ui2.VenueHostFragment;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so a whole target with its parameter map can be carried where serialized objects
 * are accepted; by the language rules the static registries are not part of an instance's
 * serialized state.
 */
public final class Nav implements Serializable {

    /**
     * Registry templates keyed by canonical path and filled by register; lookups hand out copies,
     * so callers edit their own parameter maps rather than the templates'.
     */
    private static HashMap<String, Nav> navByPath = new HashMap<>();
    /**
     * Same templates keyed by fragment class name; when several paths share one class the last
     * registered path wins, so TabbedAttendeeFragment maps to the "/attendees" template, not
     * "/attendee_category".
     */
    private static HashMap<String, Nav> navByClassName = new HashMap<>();
    /**
     * Alias path to canonical path, consulted one level deep by resolveAlias.
     */
    private static HashMap<String, String> pathAliases = new HashMap<>();
    /**
     * Incoming parameter key to canonical key, applied by normalizeKey after any "android_"
     * substring is removed.
     */
    private static HashMap<String, String> paramAliases = new HashMap<>();
    /**
     * Link scheme read from resources by init; while it is empty, buildUrl omits both scheme and
     * host.
     */
    private static String scheme = "";
    /**
     * Host of the parsed link; only the Uri constructor sets it, and buildUrl writes it right
     * after the scheme.
     */
    private String host = "";
    private String path;
    private String className;
    private FragmentFactory fragmentFactory;
    private HashMap<String, String> params = new HashMap<>();
    /**
     * True when the Uri constructor ended with a uri that has a scheme; reported by isDeepLink.
     */
    private boolean external;
    /**
     * Lazily computed answer of isActivity; null means not yet computed.
     */
    private Boolean activityCache = null;
    /**
     * Set when the link path began with a "custom" segment, so buildUrl puts "/custom" back in
     * front of the path.
     */
    private boolean custom;

    /**
     * Must run before any lookup or constructor that resolves a path; until then navByPath is
     * empty and every path resolves to a null class and factory. Calling it again re-puts the same
     * entries.
     */
    public static void init(Context context) {
        scheme = context.getResources().getString(StringIds.SCHEME);
        // register paths and classes
        registerAlias("/about", AboutFragment.class.getName());
        aliasPath("/info", "/about");
        // Registered with no class, so this path is reachable by path lookup but absent from the
        // class-name registry.
        registerAlias("/action_link", null);
        registerAlias("/action_links", ActionLinksFragment.class.getName());
        aliasPath("/action_tiles", "/action_links");
        registerAlias("/around_me", RadarFragment.class.getName());
        aliasPath("/attendee_around_me", "/around_me");
        registerAlias("/attendee_list", CategoryListFragment.class.getName());
        aliasPath("/attendee_table", "/attendee_list");
        registerAlias("/attendee_category", TabbedAttendeeFragment.class.getName());
        aliasPath("/attendee_message", "/inbox");
        registerAlias("/attendees", TabbedAttendeeFragment.class.getName());
        registerAlias("/barcode_viewer", QrCodeFragment.class.getName());
        registerAlias("/barcode_scanner", ScannerFragment.class.getName());
        registerAlias("/beacon_debug", BeaconDebugFragment.class.getName());
        registerAlias("/beacon_debug_status", DiagnosticsFragment.class.getName());
        // Classes given as plain strings are resolved only when needed, through AppUtils.loadClass
        // in createFragment and isActivity.
        registerAlias("/create_account", "account.CreateAccountFragment");
        registerAlias("/data_sets", "PidPickerVC");
        aliasPath("/data_set_categories", "/data_sets");
        registerAlias("/debug", DebugFragment.class.getName());
        aliasPath("/xomo_debug", "/debug");
        registerAlias("/event_category", ItemListFragment.class.getName());
        aliasPath("/event_categories", "/event_category");
        aliasPath("/data_set_category", "/event_guide");
        registerAlias("/events", SessionListFragment.class.getName());
        aliasPath("/events_az", "/events");
        aliasPath("/events_list", "/events");
        registerAlias("/sessions_with_polls", EventPollsFragment.class.getName());
        registerAlias("/favorites", MainTabsFragment.class.getName());
        registerAlias("/feedback", "app.ui2.FeedbackPagerFragment");
        aliasPath("/incomplete_feedback", "/feedback");
        aliasPath("/feedback_favorites", "/feedback");
        aliasPath("/session_evaluation", "/feedback");
        registerAlias("/game", GameFragment.class.getName());
        registerAlias("/game_action", GameActionFragment.class.getName());
        registerAlias("/game_rules", GameRulesFragment.class.getName());
        registerAlias("/leaderboard", LeaderboardFragment.class.getName());
        registerAlias("/psn_message", ConversationFragment.class.getName());
        registerAlias("/html", WebFragment.class.getName());
        aliasPath("/web", "/html");
        registerAlias("/inbox", MessageThreadListFragment.class.getName());
        aliasPath("/event_type", "/index");
        registerAlias("/index_category", SerialEventsFragment.class.getName());
        aliasPath("/event_type_category", "/index_category");
        aliasPath("/event_type_categories", "/index_category");
        aliasPath("/index_categories", "/index_category");
        registerAlias("/indexes", IndexListFragment.class.getName());
        registerAlias("/event_types", "/indexes");
        registerAlias("/interstitial_video", "app.ui2.VideoFragment2");
        registerAlias("/interstitial_image", InterstitialFragment.class.getName());
        registerAlias("/intro", "IntroVC");
        registerAlias("/login", AttendeeLoginFragment.class.getName());
        registerAlias("/logout", "app.ui2.SyncFragment");
        registerAlias("/logout_dialog", ConfirmDialogFragment.class.getName());
        registerAlias("/map", VenueHostFragment.class.getName());
        registerAlias("/internal_map_detail", "app.ui2.MapFragment");
        registerAlias("/messages", DirectMessageListFragment.class.getName());
        registerAlias("/my_profile", MyProfileFragment.class.getName());
        aliasPath("/my_attendee", "/my_profile");
        registerAlias("/notes", TabbedFragment2.class.getName());
        aliasPath("/passwordless_login", "/login");
        aliasPath("/magic-link", "/login");
        registerAlias("/psn_post", MessagePostFragment.class.getName());
        registerAlias("/psn", AttendeeStreamFragment.class.getName());
        registerAlias("/roles", RolesListFragment.class.getName());
        registerAlias("/scanner", BadgeScannerFragment.class.getName());
        // These two paths get factories, which createFragment tries before falling back to
        // instantiating the class by name.
        register("/search", TabsFragment.class.getName(), new SearchTabFactory());
        register("/search_results", SearchResultsFragment.class.getName(), new search.ui.FragmentFactory());
        registerAlias("/session_live_stream_compose", "app.ui2.FeedbackFragment");
        registerAlias("/settings", PrivacySettingsFragment.class.getName());
        aliasPath("/preferences", "/settings");
        registerAlias("/tabs", TabbedFragment.class.getName());
        registerAlias("/tags", "tags.TagsFragment");
        registerAlias("/tags_list", SessionListFragment2.class.getName());
        registerAlias("/tags_selection", SearchFragment.class.getName());
        registerAlias("/venue_category", VenueCategoryFragment.class.getName());
        aliasPath("/venue_categories", "/venue_category");
        registerAlias("/venues", ItemDetailFragment.class.getName());
        registerAlias("/video", "app.ui2.VideoFragment");
        registerAlias("/view_image", "app.ui2.ImageFragment");
        registerAlias("/zoom_image", ImageViewerFragment.class.getName());

        // register param aliases
        paramAliases.put("default_search_term", "search_query");
        // Several source keys collapse into one canonical key, so a link carrying both "url" and
        // "home_url" keeps only whichever one the loop stores last under "target_url".
        paramAliases.put("obj_type", "obj_types");
        paramAliases.put("type", "obj_types");
        paramAliases.put("url", "target_url");
        paramAliases.put("home_url", "target_url");
        paramAliases.put("bundle_filename", "target_url");
        paramAliases.put("nav_title", "title");
        paramAliases.put("show_browser_controls", "web_custom_buttons");
    }

    /**
     * Template constructor used by register; a null params argument keeps the field's fresh empty
     * map instead of storing null.
     */
    private Nav(String path, String className, HashMap<String, String> params, FragmentFactory fragmentFactory, boolean external) {
        this.path = resolveAlias(path);
        this.className = className;
        this.fragmentFactory = fragmentFactory;
        if (params != null) {
            this.params = params;
        }
        this.external = external;
    }

    public static String getScheme() {
        return scheme;
    }

    public String getClassName() {
        return className;
    }

    public String getPath() {
        return path;
    }

    public boolean hasClassName() {
        return !TextUtils.isEmpty(className);
    }

    /**
     * Returns a copy of the template registered for the class name, or logs and returns null when
     * the name is unknown; because it is a copy, the caller's parameter changes never reach the
     * registry.
     */
    public static Nav forClassName(String className) {
        Logger.debug("com.selbero.azimov.Nav", "Getting Nav for " + className);

        Nav entry = navByClassName.get(className);

        if (entry == null) {
            Logger.info("com.selbero.azimov.Nav", "ClassName " + className + " is not recognized as a valid Nav class");
            return null;
        }
        return new Nav(entry);
    }

    public static Nav forClass(Class clazz) {
        return forClassName(clazz.getName());
    }

    /**
     * Exact lookup by canonical path with no alias resolution: forPath("/info") returns null even
     * though "/info" is an alias of "/about".
     */
    public static Nav forPath(String path) {
        Nav entry = navByPath.get(path);
        return entry == null ? null : new Nav(entry);
    }

    /**
     * The template constructor resolves aliases, so the key stored is the canonical path; a null
     * class name registers by path only.
     */
    private static void register(String path, String className, FragmentFactory fragmentFactory) {
        Nav config = new Nav(path, className, null, fragmentFactory, false);
        navByPath.put(config.getPath(), config);
        if (className != null)
            navByClassName.put(className, config);
    }

    public static void registerAlias(String path, String className) {
        register(path, className, null);
    }

    /**
     * An alias can be added before its target is registered, because the alias map is only read
     * when a path is resolved.
     */
    public static void aliasPath(String alias, String resource) {
        pathAliases.put(alias, resource);
    }

    /**
     * Resolves one level only: "/info" becomes "/about", an unknown or null path comes back
     * unchanged, and an alias whose target is itself an alias is not followed further.
     */
    private static String resolveAlias(String path) {
        String result = path == null ? null : pathAliases.get(path);
        return result != null ? result : path;
    }

    /**
     * Removes every "android_" substring before the alias lookup, so "android_url" becomes "url"
     * and then "target_url"; null stays null.
     */
    private static String normalizeKey(String key) {

        key = key != null ? key.replace("android_", "") : null;

        String alias = key != null ? paramAliases.get(key) : null;
        if (alias != null) {
            key = alias;
        }
        return key;
    }

    public String getBarcodeFormat() {
        return getParam("barcode_format");
    }

    /**
     * Returns -1 for a missing, empty or non-numeric value, and logs only the parse failure.
     */
    private long parseLongParam(String param) {
        long result = -1L;
        if (!TextUtils.isEmpty(param)) {
            try {
                result = Long.parseLong(param);
            } catch (NumberFormatException e) {
                Logger.logInfo("com.selbero.azimov.Nav", "invalid param to long", e);
            }
        }
        return result;
    }

    private boolean hasFlag(String key) {
        return getFlag(key);
    }

    public boolean isDontTrackScreen() {
        return getFlag("dont_track_screen");
    }

    public long getRegion() {
        return parseLongParam(params.get("region"));
    }

    public boolean isStartSearch() {
        return getFlag("start_search");
    }

    public String getWildcardSerial() {
        return params.get("wildcard_serial");
    }

    public String getOriginalSerial() {
        return params.get("original_serial");
    }

    public long getPage() {
        return parseLongParam(params.get("page"));
    }

    /**
     * Rebuilds the location stored by setLocation from the "lat" and "lng" strings.
     */
    public Location getLocation() {
        return LocationParser.parseLocation(params.get("lat"), params.get("lng"));
    }

    public int getInt(String key) {
        return getIntParam(key, -1);
    }

    //
    // getters
    //
    public boolean getFlag(String key) {
        return getBooleanParam(key, false);
    }

    /**
     * Answers by instantiating the class reflectively and testing the instance, so the class needs
     * an accessible no-argument constructor; any instantiation failure or an unloadable class
     * caches false. The result is cached per instance, so a later change to className is not seen.
     */
    public boolean isActivity() {
        if (this.activityCache == null) {

            Class clazz = AppUtils.loadClass(getClassName());
            if (clazz != null) {

                Object o = null;
                try {
                    o = clazz.newInstance();
                } catch (InstantiationException e) {
                    Logger.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                } catch (IllegalAccessException e) {
                    Logger.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                }
                this.activityCache = o instanceof Activity;
            } else {
                this.activityCache = false;
            }
        }
        return this.activityCache;
    }

    /**
     * Missing or empty values and unparsable numbers all return defaultValue; "12" returns 12,
     * while "12a" is logged and returns the default.
     */
    public int getIntParam(String key, int defaultValue) {
        String param = params.get(key);
        if (!TextUtils.isEmpty(param)) {
            try {
                return Integer.parseInt(param);
            } catch (NumberFormatException e) {
                Logger.logInfo("com.selbero.azimov.Nav", "getQueryInt", e);
                return defaultValue;
            }
        }

        return defaultValue;
    }

    public boolean hasTabs() {
        return params.containsKey("tabs");
    }

    public boolean hasSearchTabs() {
        return params.containsKey("search_tabs");
    }

    /**
     * getParam yields "" for an absent key, and parsing "" throws JSONException, so a missing or
     * malformed value returns an empty array; the stored value is percent-decoded before parsing.
     */
    public JSONArray getSearchTabs() {
        String tabsStr = getParam("search_tabs");
        JSONArray rv = new JSONArray();
        try {
            tabsStr = Uri.decode(tabsStr);
            rv = new JSONArray(tabsStr);
        } catch (JSONException e) {
            Logger.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }
        return rv;
    }

    /**
     * Same percent-decoding and empty-array fallback as getSearchTabs, for the "tabs" key.
     */
    public JSONArray getTabs() {
        String tabsStr = getParam("tabs");
        JSONArray rv = new JSONArray();
        try {
            tabsStr = Uri.decode(tabsStr);
            rv = new JSONArray(tabsStr);
        } catch (JSONException e) {
            Logger.debug("com.selbero.azimov.Nav", "Bad tabs json: " + e.getMessage());
        }

        return rv;
    }

    /**
     * Flags are stored as "1" when true and removed when false, so a cleared flag disappears from
     * buildUrl output.
     */
    private void putFlag(String key, boolean value) {

        if (value) {
            params.put(key, "1");
        } else {
            params.remove(key);
        }
    }

    /**
     * A null or empty value removes the key instead of storing an empty string, so buildUrl never
     * emits that key with an empty value.
     */
    private void putParam(String key, String value) {
        if (TextUtils.isEmpty(value)) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    private void putInt(String key, int value) {
        params.put(key, Integer.toString(value));
    }

    /**
     * "pid" is one of the keys buildUrl leaves out, so it stays in this instance and its copies
     * and is not written into links.
     */
    public void setPid(String pid) {
        if (pid != null && pid.length() != 0) {
            params.put("pid", pid);
        } else {
            params.remove("pid");
        }
    }

    /**
     * Runs last in the path and Uri constructors, after loadExtras. The search screen only gains
     * cached search tabs when legacy search is off. Every other path gains cached tabs if it has
     * none, and if it then has tabs it switches to the "/tabs" template's class and factory.
     */
    private void resolveTabs() {
        if ("/search".equals(path)) {
            // load the configured search tabs when none are given
            if (!AppConfig.isSearchLegacyEnabled() && !hasSearchTabs()) {
                setSearchTabs(ScreenCache.getInstance().getTabs(this));
            }
        } else {

            if (!hasTabs()) {
                setTabs(ScreenCache.getInstance().getTabs(this));
            }

            // Checked again because setTabs ignores a null or empty array, and in that case the
            // original path is kept.
            if (hasTabs()) {
                path = "/tabs";
                Nav navEntry = navByPath.get(path);
                if (navEntry != null) {
                    className = navEntry.className;
                    fragmentFactory = navEntry.fragmentFactory;
                }
            }
        }
    }

    /**
     * Joins the values with commas, and getArrayParam splits them back; a null or empty array
     * removes the key.
     */
    private void putArray(String key, String[] values) {
        if (values != null && values.length != 0) {
            params.put(key, TextUtils.join(",", values));
        } else {
            params.remove(key);
        }
    }

    /**
     * Stores the coordinates as decimal strings; null removes both keys, so getLocation sees
     * neither.
     */
    public void setLocation(Location location) {
        if (location != null) {
            params.put("lat", Double.toString(location.getLatitude()));
            params.put("lng", Double.toString(location.getLongitude()));
        } else {
            params.remove("lat");
            params.remove("lng");
        }
    }

    /**
     * Resolves through resolveItem and returns the result only when it is a Venue, otherwise null.
     */
    public Venue asDetailItem() {
        DataObject dobj = resolveItem();
        if (dobj instanceof Venue) {
            return (Venue) dobj;
        }
        return null;
    }

    /**
     * A null or empty array is ignored, so this never clears an existing value.
     */
    public void setSearchTabs(JSONArray json) {
        if (!JsonArrayUtil.isEmpty(json)) {
            putParam("search_tabs", json.toString());
        }
    }

    public void setTabs(JSONArray json) {
        if (!JsonArrayUtil.isEmpty(json)) {
            putParam("tabs", json.toString());
        }
    }

    /**
     * Stores "true" or "false" and keeps the key even when false, unlike putFlag; this matters for
     * canGoBack, whose default is true only when the key is absent.
     */
    private void putBoolean(String key, boolean value) {
        params.put(key, String.valueOf(value));
    }

    //
    // misc
    //
    public int countMatches(JSONObject params) {
        int count = 0;
        Iterator<String> iter = params.keys();
        while (iter.hasNext()) {
            try {
                String key = iter.next();
                String value = params.getString(key);
                String testedValue = this.params.get(key);

                if (value != null && testedValue != null) {
                    if ("*".equals(value) || ArrayUtils.isSubsetOf(value.split(","), testedValue.split(","))) {
                        count++;
                    }
                }
            } catch (JSONException e) {
                Logger.debug("com.selbero.azimov.Nav", e.getMessage());
            }
        }
        return count;
    }

    public void putParams(JSONObject params) {
        putAllParams(params, false);
    }

    /**
     * Copies each JSON entry as a string under its normalized key. With keepExisting set, an entry
     * is skipped when this nav already has a value under the incoming raw key. An entry whose
     * value getString rejects is logged and skipped without stopping the loop.
     */
    public void putAllParams(JSONObject params, boolean keepExisting) {
        Iterator<String> iter = params.keys();

        while (iter.hasNext()) {
            try {
                String key = iter.next();

                // unless existing values are kept, or the old value is null,
                // place the new value.
                if (!keepExisting || this.params.get(key) == null) {
                    String value = params.getString(key);

                    key = normalizeKey(key);

                    this.params.put(key, value);
                }
            } catch (JSONException e) {
                Logger.debug("com.selbero.azimov.Nav", e.getMessage());
            }
        }
    }

    /**
     * Finds the content object this nav points at. It tries, in order, the numeric wildcard
     * serial, then the original serial mapped through DataObject.getSerialByPath, then the
     * "serial" or else the "category" param parsed as a number. Each candidate goes through
     * findItem, and null means nothing resolved.
     */
    public DataObject resolveItem() {
        String wc = getWildcardSerial();
        if (wc != null) {

            DataObject result = null;
            try {
                // A non-numeric wildcard such as "abc" is ignored here and falls through to the
                // original serial.
                long serial = Long.parseLong(wc);
                result = findItem(serial);
            } catch (NumberFormatException e) {
            }

            // if we couldnt find it, then look by original serial
            if (result == null) {
                String origin = getOriginalSerial();
                if (!TextUtils.isEmpty(origin)) {
                    long serial = DataObject.getSerialByPath(path, origin);
                    result = findItem(serial);
                }
            }

            if (result != null) {
                return result;
            }
        }


        // Reached when there is no wildcard serial or it resolved nothing.
        String category = getSerial();
        if (TextUtils.isEmpty(category)) {
            category = getCategory();
        }

        long serial = -1L;
        if (TextUtils.isEmpty(category)) {
            // without a serial or category, fall back to the original serial
            String origin = getOriginalSerial();
            if (TextUtils.isEmpty(origin)) {
                return null;
            }
            serial = DataObject.getSerialByPath(path, origin);
        }

        // Runs when category was present, or when the original serial mapped to -1; in the latter
        // case category is empty, so the parse fails and is logged, and findItem receives -1.
        if (serial == -1L) {
            try {
                serial = Long.parseLong(category);
            } catch (NumberFormatException e) {
                Logger.logInfo("com.selbero.azimov.Nav", "invalid serial " + category, e);
            }
        }

        DataObject result = findItem(serial);
        // With the "current_event" flag, a venue is replaced by an Event for its current event
        // serial when that serial is 0 or greater.
        if (result instanceof Venue && isCurrentEvent()) {
            long eventSerial = ((Venue) result).getCurrentEventSerial2();
            if (eventSerial > -1L) {
                result = new Event(eventSerial);
            }
        }
        return result;
    }

    /**
     * Returns null rather than an empty array for a missing or empty value; "a,b" gives ["a","b"].
     */
    private String[] getArrayParam(String key) {
        String param = params.get(key);
        return param != null && param.length() != 0 ? param.split(",") : null;
    }

    /**
     * Builds the object from the path first. Only when that yields null does it try the first
     * obj_types entry, through EntityFactory and then DataObject.createFromSerialCode. Without
     * obj_types, a path that creates nothing gives null.
     */
    private DataObject findItem(long serial) {
        String type = null;
        String[] types = getObjTypes();
        if (types != null && types.length != 0) {
            type = types[0];
        }

        DataObject result = DataObject.createFromPath(path, serial);
        if (result == null) {
            if (!TextUtils.isEmpty(type)) {
                result = EntityFactory.createModel(type, serial);
                if (result == null) {
                    result = DataObject.createFromSerialCode(type, serial);
                }
            }
        }

        return result;
    }

    /**
     * Both static helpers read the template for a path that is already canonical, and return null
     * for an unregistered path.
     */
    private static FragmentFactory fragmentFactoryFor(String path) {
        Nav nav = navByPath.get(path);
        return nav == null ? null : nav.fragmentFactory;
    }

    public static String classNameForPath(String path) {
        Nav nav = navByPath.get(path);
        return nav == null ? null : nav.className;
    }

    //
    // creators
    //
    public Nav(DataObject item) {

        // fill in the path and classname
        this(resolveAlias(item.getAdditionalInfo()));

        // setup standard params
        this.setObjTypes(new String[]{item.getTypeName()});

        // apply the serials
        String serialStr = item.getSerialString();
        // Builds a nav for a content object: the path comes from the object's additional info,
        // obj_types from its type name, then the serials. The path constructor has already run
        // loadExtras and resolveTabs before these params exist, so those cache lookups saw only
        // the path. The wildcard serial is the object's serial, or its original serial when it has
        // none.
        if (serialStr != null) {
            this.setSerial(serialStr);
        } else {
            serialStr = "";
        }

        String origin = item.getOriginalSerial();
        if (origin != null) {
            this.setOriginalSerial(origin);
            // use origin instead
            if (TextUtils.isEmpty(serialStr)) {
                serialStr = origin;
            }
        }

        this.setWildcardSerial(serialStr);
        // The event title becomes "pid", which buildUrl leaves out of links.
        this.setPid(ModelBootstrap.getEventTitle());
    }

    /**
     * Builds a nav from a path: the alias resolves and the class and factory come from the
     * registry. Cached extras merge in before resolveTabs, so tabs supplied by the extras are
     * seen. An unregistered path keeps a null class and factory.
     */
    public Nav(String path) {
        path = resolveAlias(path);

        this.path = path;
        this.className = classNameForPath(path);
        this.fragmentFactory = fragmentFactoryFor(path);
        this.external = false;
        loadExtras();
        resolveTabs();
    }

    /**
     * Parses a link into a path, a wildcard serial and params. A null uri or an empty path returns
     * early, leaving path null and no extras loaded.
     */
    public Nav(Uri uri) {
        if (uri == null) {
            return;
        }

        String scheme = uri.getScheme();
        // A missing scheme, or one containing "/", gets the event title prepended as the scheme,
        // so host and path parse as they would in a full link.
        if (scheme == null || scheme.contains("/")) {
            uri = Uri.parse(ModelBootstrap.getEventTitle() + "://" + uri.toString());
        }

        host = uri.getHost();
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Segments start with an empty head for the leading slash: "/events/123" splits into ["",
        // "events", "123"].
        String[] seg = path.split("/");

        // pop the custom
        if (seg.length > 1 && seg[1].equals("custom")) {
            this.custom = true;

            // Drops the empty head so that "custom" takes its place: ["", "custom", "events", "5"]
            // becomes ["custom", "events", "5"], which keeps the real name at index 1.
            String[] subseg = new String[seg.length - 1];
            System.arraycopy(seg, 1, subseg, 0, subseg.length);
            seg = subseg;
        }

        // see if it is the old pin sharing format
        if (!parsePinFormat(seg, uri)) {

            // The first name segment forms the path, middle segments extend it, and with three or
            // more segments the last one becomes the wildcard serial. "/events/123" gives path
            // "/events" and serial "123", "/a/b/9" gives "/a/b" and "9", and "/events" gives only
            // the path.
            StringBuilder pathBuilder = new StringBuilder();

            // build the path
            if (seg.length > 1) {
                pathBuilder.append("/");
                pathBuilder.append(seg[1]);
            }
            if (seg.length > 2) {

                for (int ii = 2; ii < seg.length - 1; ++ii) {
                    pathBuilder.append("/");
                    pathBuilder.append(seg[ii]);
                }
                String serial = seg[seg.length - 1];
                setWildcardSerial(serial);
            }

            String pathStr = pathBuilder.toString();

            this.path = pathStr;
            // A link that builds no path but has the host "xomo_debug" is mapped to that path.
            if (pathStr != null && pathStr.length() == 0 && "xomo_debug".equals(uri.getHost())) {
                this.path = "/xomo_debug";
            }

            // Also updates the local path variable, so the registry lookup below uses the
            // canonical path.
            this.path = path = resolveAlias(this.path);

            // find the nav
            Nav navEntry = navByPath.get(path);
            if (navEntry != null) {
                this.className = navEntry.className;
                this.fragmentFactory = navEntry.fragmentFactory;
            }
        }
        // If reading the names throws, the set stays empty and no query params are read.
        Set<String> names = new HashSet<>();

        try {
            names = uri.getQueryParameterNames();
        } catch (IllegalArgumentException e) {
            Logger.debug("com.selbero.azimov.Nav", e.getMessage());
        }

        for (String key : names) {
            String value = uri.getQueryParameter(key);

            // Keys are normalized before storing and empty values are dropped, so "nav_title="
            // adds nothing while "nav_title=Home" stores "title".
            key = normalizeKey(key);

            if (!TextUtils.isEmpty(key)) {
                if (!TextUtils.isEmpty(value)) {
                    // Placeholders and interstitial redirects are applied per parameter;
                    // resolveInterstitialUrl may also change the path.
                    value = resolveInterstitialUrl(key, value);
                    params.put(key, value);
                }
            }
        }

        // if there is some tabs, and the path isnt tabs, fix it
        if (!"/tabs".equals(this.path) && params.containsKey("tabs")) {
            this.path = "/tabs";
        }

        // tabs don't track the screen themselves
        if ("/tabs".equals(this.path)) {
            this.params.put("dont_track_screen", "1");
        }

        // True whenever the uri finally has a scheme, including one prepended above.
        this.external = uri.getScheme() != null;
        // Same order as the path constructor: extras first, then resolveTabs, which also sets the
        // class and factory once the path is "/tabs".
        loadExtras();
        resolveTabs();
    }

    /**
     * Used by the lookup methods and by interstitial handling. It takes the path, class, factory,
     * external flag and a new map with the same entries, while host, custom flag and activity
     * cache keep their defaults.
     */
    private Nav(final Nav src) {
        copyFrom(src);
    }

    /**
     * An empty or missing value gives defaultValue; otherwise the result is true only for "1" or a
     * case-insensitive "true", so "yes" and "0" read as false.
     */
    public boolean getBooleanParam(String key, boolean defaultValue) {
        String param = params.get(key);
        return TextUtils.isEmpty(param) ? defaultValue :
                "1".equals(param) || Boolean.parseBoolean(param);
    }

    /**
     * Rebuilds the nav by reparsing its scheme-less URL, which reruns the Uri constructor's
     * normalization, then clears the alert message on that copy. The main activity receives it as
     * the "navigation" extra together with requestId, and the task stack places
     * DualPanelActivity's parents beneath it. requestId also serves as the PendingIntent request
     * code.
     */
    public PendingIntent toPendingIntent(int requestId) {
        Nav nav = new Nav(Uri.parse(buildUrl(false)));
        nav.setAlertMessage(null);

        Context context = Controller.getAppContext();
        Class clazz = Loader.getMainActivityClass();
        Intent startIntent = new Intent(context, clazz);
        startIntent.putExtra("navigation", nav.toAndroidUri());
        startIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", requestId);

        TaskStackBuilder backStack = TaskStackBuilder.create(context);
        backStack.addParentStack(DualPanelActivity.class);
        backStack.addNextIntent(startIntent);
        return backStack.getPendingIntent(requestId, 0x0c000000);
    }

    /**
     * Convert to URI.
     */
    public URI toUri() {
        return URI.create(buildUrl(true));
    }

    public Uri toAndroidUri() {
        return Uri.parse(buildUrl(true));
    }

    /**
     * A registered factory is tried first. When it is absent or returns null, the class is
     * instantiated by name and given a Bundle filled by NavigationArgs. Returns null when neither
     * produces a Fragment, for example when the class is not a Fragment.
     */
    public Fragment createFragment() {

        Fragment fragment = null;
        if (fragmentFactory != null) {
            fragment = fragmentFactory.create(this);
        }

        // fall back to instantiating the class by name
        if (fragment == null) {
            Class clazz = AppUtils.loadClass(className);
            if (clazz != null) {

                try {
                    Object object = clazz.newInstance();
                    if (object instanceof Fragment) {
                        fragment = (Fragment) object;

                        Bundle bundle = new Bundle();
                        NavigationArgs.toBundle(this, bundle);
                        fragment.setArguments(bundle);
                    }
                } catch (IllegalAccessException e) {
                    Logger.debug("com.selbero.azimov.Nav", "IllegalAccessException: " + e.getMessage());
                } catch (InstantiationException e) {
                    Logger.debug("com.selbero.azimov.Nav", "InstantiationException: " + e.getMessage());
                }
            }
        }
        return fragment;
    }

    /**
     * Serializes to a link: optional scheme and host, "/custom" when the link had it, the path,
     * the wildcard serial as a trailing segment, then every other param except "pid" as
     * URL-encoded query pairs. For path "/events", serial "42" and title "A B", the scheme-less
     * result is "/events/42?title=A+B". Query order follows HashMap iteration and is not fixed.
     */
    public String buildUrl(boolean withScheme) {
        String pathStr = "";

        if (withScheme && !getScheme().equals("")) {
            pathStr = getScheme() + "://" + (this.host != null ? this.host : "");
        }

        StringBuilder sb = new StringBuilder(pathStr);

        // if a custom url, then nest the 'full' path
        if (this.custom) {
            sb.append("/custom");
        }

        sb.append(path);

        String serial = getWildcardSerial();

        if (serial != null) {
            sb.append("/");
            sb.append(serial);
        }

        // put the query parameters
        Set<String> keys = params.keySet();
        boolean first = true;
        for (String key : keys) {
            // The wildcard serial is skipped as a query pair because it was already written as a
            // path segment.
            if ("pid".equals(key))
                continue;
            if ("wildcard_serial".equals(key))
                continue;

            sb.append(first ? "?" : "&");
            sb.append(key);
            sb.append("=");

            String param = params.get(key);

            try {
                param = URLEncoder.encode(param, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logInfo("com.selbero.azimov.Nav", "urlString", e);
            }

            sb.append(param);
            first = false;
        }

        return sb.toString();
    }

    /**
     * Recognizes the share-pin form lat_lng_message, taken from the last segment after "pin" or,
     * when only one empty segment remains, from the host. On success it sets the share-pin path,
     * fullscreen, location and decoded message and returns true, so the caller skips normal path
     * building; query params are still read afterwards. For example, "52.5_13.4_Hi%20there" gives
     * 52.5, 13.4 and "Hi there".
     */
    private boolean parsePinFormat(String[] seg, Uri uri) {
        String newPinStr = null;
        // The "pin" prefix follows the empty or "custom" head, so it is recognized in seg[1].
        if (seg.length > 1 && "pin".equals(seg[1])) {
            newPinStr = seg[seg.length - 1];
        } else if (seg.length == 1 && seg[0].length() == 0) {
            newPinStr = uri.getHost();
        }

        if (newPinStr != null) {

            // lat_lng_message
            seg = newPinStr.split("_");
            // Requires at least three parts, so a bare "52.5_13.4" is not a pin; non-numeric
            // coordinates also lead to false.
            if (seg.length > 2) {
                try {
                    double lat = Double.parseDouble(seg[0]);
                    double lng = Double.parseDouble(seg[1]);

                    // parse as share pin
                    this.path = "/share_pin";
                    Nav nav = navByPath.get(this.path);
                    if (nav != null) {
                        this.className = nav.className;
                    }
                    setFullscreen(true);
                    setLocation(LocationUtil.toLocation(lat, lng));

                    if (seg.length > 2) {
                        String message = seg[2];
                        try {
                            message = URLDecoder.decode(message, "utf-8");
                            setMessage(message);
                        } catch (UnsupportedEncodingException e) {
                            Logger.logInfo("com.selbero.azimov.Nav", "parseOldPinSharingFormat", e);
                        }
                    }
                    // custom format, and good parse, halt everything
                    return true;
                } catch (NumberFormatException e) {
                }
            }
        }

        return false;
    }

    /**
     * Replaces the "{:user.top_filter:}" placeholder with the stored top_filter preference, or -1
     * when it is unset. For key "interstitial_fg_url" outside the interstitial screens, it turns
     * this nav into an interstitial. The current state is copied and stored as the "redirect"
     * link, and the path becomes the video screen for ".mp4" targets and the image screen
     * otherwise. The action bar is hidden, and the value is returned for the caller to store.
     */
    private String resolveInterstitialUrl(String key, String value) {
        if ("{:user.top_filter:}".equals(value)) {
            int filterId = (Integer) SyncPrefs.getPreference("top_filter", -1);
            value = "" + filterId;
        }

        // an interstitial url turns this nav into an interstitial that redirects to the original target
        if ("interstitial_fg_url".equals(key) &&
                !"/interstitial_image".equals(path) &&
                !"/interstitial_video".equals(path)) {
            String url = value;

            // Copied before any change, so the redirect points at the original target and not at
            // the interstitial.
            Nav interstitialNav = new Nav(this);

            // Non-http values are looked up as theme strings, so a theme key whose string ends in
            // ".mp4" also selects the video screen.
            String textUrl = AppUtils.isHttpUrl(url) ? null : Theme.getStringValue(url);

            setInterstitialFgUrl(url);
            setRedirect(interstitialNav.toUri());

            if (url.toLowerCase().endsWith(".mp4") ||
                    (textUrl != null && textUrl.toLowerCase().endsWith(".mp4"))) {
                // Constructing a Nav resolves any alias for the path; only its path is kept.
                this.path = new Nav("/interstitial_video").getPath();
            } else {
                this.path = new Nav("/interstitial_image").getPath();
            }

            setHideActionbar(true);
        }
        return value;
    }

    /**
     * The map is copied, so edits to the copy never reach src.
     */
    private void copyFrom(Nav src) {
        this.path = src.path;
        this.className = src.className;
        this.params = new HashMap<String, String>(src.params);
        this.fragmentFactory = src.fragmentFactory;
        this.external = src.external;
    }

    /**
     * ScreenCache may return null, in which case nothing is merged; returned entries overwrite
     * params that have the same keys.
     */
    private void loadExtras() {
        Map<String, String> extras = ScreenCache.getInstance().getParams(this);
        if (extras != null) {
            this.params.putAll(extras);
        }
    }

    //
    // overrides
    //
    @Override
    public String toString() {
        return buildUrl(false);
    }

    /**
     * Equality and hashCode use only path and params, so two navs that differ only in class, host
     * or external flag are equal.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }

        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Nav other = (Nav) object;

        if (path != null ? !path.equals(other.path) : other.path != null) {
            return false;
        }

        if (params != null ? !params.equals(other.params) : other.params != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = path != null ? path.hashCode() : 0;
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    /**
     * Missing keys read as "" here, while getters that call params.get directly return null;
     * callers must know which one a getter uses.
     */
    public String getParam(String key) {
        String param = params.get(key);
        return param == null ? "" : param;
    }

    public int getSelectedTab() {
        return getIntParam("selected_tab", -1);
    }

    public void setImageUrl(String url) {
        putParam("image_url", url);
    }

    public String getImageUrl() {
        return getParam("image_url");
    }

    public void setTab(String tab) {
        putParam("tab", tab);
    }

    public String getTab() {
        return params.get("tab");
    }

    public void setEditing(boolean editing) {
        putFlag("editing", editing);
    }

    public boolean isEditing() {
        return hasFlag("editing");
    }

    public String getSection() {
        return params.get("section");
    }

    public String getSource() {
        return getParam("source");
    }

    public void setMessage(String message) {
        putParam("message", message);
    }

    public String getMessage() {
        return params.get("message");
    }

    public void setRedirect(URI redirect) {
        putParam("redirect", redirect.toString());
    }

    /**
     * An absent redirect parses "" into an empty Uri rather than returning null.
     */
    public Uri getRedirect() {
        return parseParamUri("redirect");
    }

    private Uri parseParamUri(String key) {
        return Uri.parse(getParam(key));
    }

    public String getToken() {
        return getParam("token");
    }

    public String getRefresh() {
        return getParam("refresh");
    }

    /**
     * Compares against the canonical "/login" path, so "/magic-link" links qualify once the alias
     * resolves; token and refresh must both be non-empty.
     */
    public boolean isLoginWithCredentials() {
        return "/login".equals(getPath()) && !TextUtils.isEmpty(getToken()) && !TextUtils.isEmpty(getRefresh());
    }

    public void setWildcardSerial(String wildcardSerial) {
        putParam("wildcard_serial", wildcardSerial);
    }

    /**
     * Stored through putBoolean, so false is kept as "false" rather than removed.
     */
    public void setDisableLoginCheck(boolean checkLogin) {
        putBoolean("disable_login_check", checkLogin);
    }

    public void setOriginalSerial(String originalSerial) {
        putParam("original_serial", originalSerial);
    }

    public void setObjTypes(String[] types) {
        putArray("obj_types", types);
    }

    public String[] getObjTypes() {
        return getArrayParam("obj_types");
    }

    public String[] getSubType() {
        return getArrayParam("sub_type");
    }

    public boolean isAllLeavesFlag() {
        return getFlag("all_leaves");
    }

    public void setAllLeaves(boolean allLeaves) {
        putBoolean("all_leaves", allLeaves);
    }

    public void setParentRef(String ref) {
        putParam("parent_ref", ref);
    }

    /**
     * Defaults to "0" when the value is absent or empty.
     */
    public String getParentRef() {
        String parentRef = params.get("parent_ref");
        return TextUtils.isEmpty(parentRef) ? "0" : parentRef;
    }

    /**
     * Comma-separated; a missing value gives an empty fixed-size list.
     */
    public List<String> getDetailDisplayTypes() {
        String[] list = new String[0];
        String types = getParam("detail_display_types");
        if (!TextUtils.isEmpty(types)) {
            list = types.split(",");
        }
        return Arrays.asList(list);
    }

    public boolean showsChildEvents() {
        return hasFlag("show_child_events");
    }

    /**
     * Falls back to the screen key from ScreenCache when no title param is set.
     */
    public String getTitle() {
        String title = getParam("title");
        if (TextUtils.isEmpty(title)) {
            title = ScreenCache.getInstance().getScreenKey(this);
        }
        return title;
    }

    public void setTitle(String title) {
        putParam("title", title);
    }

    public void setTargetUrl(String targetUrl) {
        putParam("target_url", targetUrl);
    }

    public String getTargetUrl() {
        return getParam("target_url");
    }

    public void setMenuText(String menuText) {
        putParam("menu_text", menuText);
    }

    public void setMenuId(int id) {
        putInt("menu_id", id);
    }

    public String getMenuText() {
        return getParam("menu_text");
    }

    public int getMenuId() {
        return getIntParam("menu_id", -1);
    }

    /**
     * Throws NumberFormatException when the serial is missing or not an int.
     */
    public int getSerialInt() {
        return Integer.parseInt(getSerial());
    }

    public void setSerial(String serial) {
        putParam("serial", serial);
    }

    public String getSerial() {
        return params.get("serial");
    }

    public void setCategory(String category) {
        putParam("category", category);
    }

    public String getCategory() {
        return params.get("category");
    }

    public void setHtml(String html) {
        putParam("html", html);
    }

    public String getHtml() {
        return params.get("html");
    }

    public void setSomeFilters(String filters) {
        putParam("some_filters", filters);
    }

    public int getTopFilter() {
        return getIntParam("top_filter", -1);
    }

    public String getSomeFilters() {
        return getParam("some_filters");
    }

    public void setBeaconMajor(String serial) {
        putParam("beacon_major", serial);
    }

    public void setBeaconActionId(String actionId) {
        putParam("beacon_action_id", actionId);
    }

    public String getBeaconActionId() {
        return getParam("beacon_action_id");
    }

    public String getBeaconMajor() {
        return getParam("beacon_major");
    }

    public int getNavigationPageRef() {
        return getIntParam("navigation_page_ref", -1);
    }

    public String getAction() {
        return params.get("action");
    }

    /**
     * Uses the "ad_page" param, then fixed names for two attendee paths, then the path without its
     * leading slash: "/events" gives "events".
     */
    public String getAdPage() {
        String adPage = params.get("ad_page");
        if (adPage == null && "/attendee_categories".equals(path)) {
            adPage = "attendee_categories";
        }
        if (adPage == null && "/attendees".equals(path)) {
            adPage = "attendees";
        }
        // default to the path without its leading slash
        return adPage == null ? path.substring(1) : adPage;
    }

    public void setAlertBackground(boolean enabled) {
        putFlag("alert_background", enabled);
    }

    public void setAlertChannelId(String channelId) {
        putParam("alert_channel_id", channelId);
    }

    public String getAlertChannelId() {
        return getParam("alert_channel_id");
    }

    public void setAlertTitle(String title) {
        putParam("alert_title", title);
    }

    public String getAlertMessage() {
        return getParam("alert_message");
    }

    public void setAlertMessage(String message) {
        putParam("alert_message", message);
    }

    public void setAlertNav(String nav) {
        putParam("alert_nav", nav);
    }

    /**
     * Parses the stored link into a new Nav, so aliases, extras and tabs resolve as they would for
     * any link; an empty value gives null.
     */
    public Nav getAlertNav() {
        String nav = getParam("alert_nav");
        return TextUtils.isEmpty(nav) ? null : new Nav(Uri.parse(nav));
    }

    public String getAlertOk() {
        return getParam("alert_ok");
    }

    public String getAlertOkUrl() {
        return getParam("alert_ok_url");
    }

    public String getAlertCancel() {
        return getParam("alert_cancel");
    }

    public String getAlertCancelUrl() {
        return getParam("alert_cancel_url");
    }

    public String getAlertPictureUrl() {
        return getParam("alert_picture_url");
    }

    public String getPostData() {
        return getParam("post_data");
    }

    public void setSkipCleanup(Boolean skipCleanup) {
        putFlag("skip_cleanup", skipCleanup);
    }

    public boolean skipCleanup() {
        return hasFlag("skip_cleanup");
    }

    public String getSearchType() {
        return getParam("search_type");
    }

    public void setSearchQuery(String searchQuery) {
        putParam("search_query", searchQuery);
    }

    public String getSearchQuery() {
        return getParam("search_query");
    }

    public String getBundleFilename() {
        return params.get("bundle_filename");
    }

    public void setCategoryIds(String categoryIds) {
        putParam("category_ids", categoryIds);
    }

    public String getEmailBody() {
        return params.get("email_body");
    }

    public String getEmailSubject() {
        return params.get("email_subject");
    }

    public String getEmailRecipient() {
        return params.get("email_recipient");
    }

    public String getUaTags() {
        return getParam("ua_tags");
    }

    public void setOpenExternally(boolean openExternally) {
        putFlag("open_externally", openExternally);
    }

    public boolean isOpenExternally() {
        return getFlag("open_externally");
    }

    public String getLevelValue() {
        return getParam("level");
    }

    public void setCanGoBack(boolean canGoBack) {
        putBoolean("can_go_back", canGoBack);
    }

    /**
     * True unless a stored value reads as false; setCanGoBack(false) stores "false", which
     * overrides the true default.
     */
    public boolean canGoBack() {
        return getBooleanParam("can_go_back", true);
    }

    public void setSessionId(String sessionId) {
        putParam("session_id", sessionId);
    }

    public String getSessionId() {
        return getParam("session_id");
    }

    public void setForceLandscape(boolean forceLandscape) {
        putBoolean("force_landscape", forceLandscape);
    }

    public boolean isForceLandscape() {
        return getFlag("force_landscape");
    }

    public void setForceLogin(boolean forceLogin) {
        putBoolean("force_login", forceLogin);
    }

    public boolean isForceLogin() {
        return getFlag("force_login");
    }

    /** The drawable name of the page background ("background_name"); null when none. */
    public String getBackgroundName() {
        return getParam("background_name");
    }

    /** True when the nav was parsed from a link (a uri with a scheme), not built from a path. */
    public boolean isDeepLink() {
        return external;
    }

    /** The serial of a content page of the event database (the link's trailing serial); -1 when none. */
    public long getContentId() {
        // Accepts digits only, so "42" gives 42 while "-5", "4a" or a missing serial give -1.
        String serial = getWildcardSerial();
        return TextUtils.isEmpty(serial) || !TextUtils.isDigitsOnly(serial) ? -1 : Long.parseLong(serial);
    }

    public void setFullscreen(boolean fullscreen) {
        putFlag("fullscreen", fullscreen);
    }

    public boolean isInternetRequired() {
        return getFlag("internet_required");
    }

    public boolean isHideCellImage() {
        return getFlag("hide_cell_image");
    }

    public void setHideActionbar(boolean hideActionbar) {
        putBoolean("hide_actionbar", hideActionbar);
    }

    public boolean isHideActionbar() {
        return getFlag("hide_actionbar");
    }

    public void setInterstitialFgUrl(String url) {
        putParam("interstitial_fg_url", url);
    }

    public String getInterstitialFgUrl() {
        return getParam("interstitial_fg_url");
    }

    /**
     * Reads the same "interstitial_fg_url" key as getInterstitialFgUrl.
     */
    public String getInterstitialFgLink() {
        return getParam("interstitial_fg_url");
    }

    public String getInterstitialBgUrl() {
        return getParam("interstitial_bg_url");
    }

    public boolean isAudioCancel() {
        return hasFlag("audio_cancel");
    }

    public boolean isInterstitialHideSkip() {
        return getFlag("interstitial_hide_skip_button");
    }

    public boolean isCurrentEvent() {
        return getFlag("current_event");
    }

    public int getInterstitialDuration() {
        return getIntParam("interstitial_duration", -1);
    }

    public int getWidth() {
        return getIntParam("width", -1);
    }

    public int getHeight() {
        return getIntParam("height", -1);
    }

    public String getFallbackUrl() {
        return getParam("fallback_url");
    }

    /**
     * Optional per-path fragment builder registered through register; returning null makes
     * createFragment fall back to reflection.
     */
    public interface FragmentFactory {
        public Fragment create(Nav nav);
    }
}
