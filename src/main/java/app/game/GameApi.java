package app.game;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.Callback;
import app.api.ApiEndpoint;
import app.config2.AppConfig;
import app.content.DataObject;
import app.content.ModelBootstrap;
import app.content.PreferenceStore;
import app.bus.EventBus;
import app.favorites.GameDb;
import app.sync.ApiRequest;
import app.sync.AppExecutors;
import app.sync.AttendeeSyncManager;
import app.sync.EbApiRequest;
import app.sync.RestrictionChecker;
import app.util.ApiRequestSigner;
import app.util.DateUtil;
import app.util.HashUtil;
import app.util.Logger;

/**
 * Class that interacts with the Game Actions API.
 * <p>
 * It tracks game actions, syncs them to the backend and fetches the game
 * sections, the leaderboard and the user rank.
 */
public class GameApi {
    /**
     * Cached instances of the game API among different events
     */
    protected static Map<String, GameApi> instances = new HashMap<>();

    /**
     * List of sections, all actions and top actions
     */
    private ArrayList<GameTab> sections;

    /**
     * Game actions map by action type, to use while tracking
     */
    private Map<String, TicketOption> sectionsByKey;

    /**
     * Leaderboard for current event
     */
    private ArrayList<LeaderboardEntry> leaderboard;

    /**
     * The user ranking
     */
    private Ranking rank;

    /**
     * True while a sync request is being built or is in flight
     */
    private boolean syncInFlight;

    /**
     * True if another sync was asked for while one was in flight
     */
    private boolean resyncRequested;

    /**
     * The callback for the sync asked for while one was in flight
     */
    private Callback<String> resyncCallback;

    // region static

    /**
     * The default instance of the game API modules
     *
     * @return A valid instance of the game API
     */
    public static GameApi getInstance() {
        String eventTitle = ModelBootstrap.getEventTitle();

        // One instance per event title, created lazily; the map is not synchronized, so concurrent
        // first calls for the same title may each create an instance.
        if (!instances.containsKey(eventTitle)) {
            instances.put(eventTitle, new GameApi());
        }

        return instances.get(eventTitle);
    }

    // endregion

    // region private members

    /**
     * Default constructor, only called from getInstance
     */
    protected GameApi() {

    }

    /**
     * Posts game actions that were tracked and not synced
     *
     * @param callback The callback for the sync query
     */
    private void syncGameActions(final Callback<String> callback) {
        synchronized (this) {
            if (syncInFlight) {
                // The pending rows are sent again once the current request completes
                resyncRequested = true;
                if (callback != null) {
                    resyncCallback = callback;
                }
                return;
            }
            syncInFlight = true;
        }

        // Load the pending actions
        final Cursor cur = GameDb.queryPendingActions();

        // An empty result returns at once so no request is sent; the cursor is still closed here
        // because the finally below is not reached on this path.
        if (cur.getCount() == 0) {
            closeCursor(cur);
            finishSync();
            return;
        }

        boolean enqueued = false;
        try {
            // The ids are collected in the same order as the JSON actions so that only the rows
            // actually sent are marked as synced once the server accepts them.
            final List<Integer> ids = new ArrayList<>(cur.getCount());
            final JSONArray actions = new JSONArray();

            // The actions loop
            while (cur.moveToNext()) {
                final int id = cur.getInt(0);
                final String key = cur.getString(1);
                final String data = cur.getString(2);
                final String timestamp = cur.getString(3);
                final JSONObject actionObj = new JSONObject();

                // Keys are lower-cased with a fixed locale so the result does not depend on the
                // device language.
                actionObj.put("key", key.toLowerCase(Locale.US));

                if (!TextUtils.isEmpty(data)) {
                    // Data is stored as a JSON string and re-parsed so it is sent as a nested
                    // object rather than as a quoted string; a malformed value throws and aborts
                    // the whole batch.
                    actionObj.put("data", new JSONObject(data));
                }

                // The stored UTC timestamp is re-formatted as ISO 8601 before sending.
                actionObj.put("timestamp", DateUtil.formatIso8601(DateUtil.parseUtcDateTime(timestamp)));

                actions.put(actionObj);

                // Keep the id to mark it as synced later
                ids.add(id);
            }

            final Map<String, Object> params = new HashMap<>();
            params.put("actions", actions.toString());

            // The request is only enqueued; the cursor closed in finally is not used by the
            // callback, which only receives the copied ids.
            EbApiRequest.create(ApiEndpoint.action_add_actions)
                        .withSyncUserRole()
                        .withParams(params)
                        .setJsonType()
                        .setObjectCallback((ok, req, obj) -> onActionsSynced(ids, callback, ok, req, obj))
                        .enqueue();
            enqueued = true;
        } catch (final JSONException e) {
            // On a JSON error nothing is sent and no rows are marked, so the same rows stay
            // pending for the next sync.
            Logger.logInfo("com.selbero.azimov.game.GameApi", "Error when building the game actions JSON payload", e);
        } finally {
            // Close the cursor
            closeCursor(cur);
            if (!enqueued) {
                finishSync();
            }
        }
    }

    /**
     * Ends the current sync and starts a new one if it was asked for meanwhile
     */
    private void finishSync() {
        final boolean again;
        final Callback<String> next;
        synchronized (this) {
            syncInFlight = false;
            again = resyncRequested;
            next = resyncCallback;
            resyncRequested = false;
            resyncCallback = null;
        }
        if (again) {
            AppExecutors.getNetwork().execute(() -> syncGameActions(next));
        }
    }

    /**
     * Handles an action request
     *
     * @param key      The action type
     * @param data     The action data
     * @param callback The callback
     */
    private void handleAction(final String key, final Map<String, Object> data, final Callback<String> callback) {
        // First make sure actions can be tracked
        if (!AppConfig.isActionsEnabled()) {
            // With actions disabled nothing is saved locally either.
            return;
        }

        // If user is not logged in, we can't save these
        if (!AttendeeSyncManager.getInstance().hasSyncToken() && !AppConfig.isGameSaveActionsBeforeLogin()) {
            // Each of these guards is bypassed when saving before login is enabled, so actions are
            // then stored even without a sync token, unknown keys or a reached limit.
            return;
        }

        // Check if the action was configured
        if (!isTrackedAction(key) && !AppConfig.isGameSaveActionsBeforeLogin()) {
            return;
        }

        // Check if the threshold was reached
        if (isThresholdReached(key) && !AppConfig.isGameSaveActionsBeforeLogin()) {
            // A limit is only known once sections were loaded; before that isThresholdReached
            // returns false.
            return;
        }

        // Keeps track of nav items click
        if (TrackingEvent.NAV_ITEM.toString().equals(key)) {
            final PreferenceStore prefs = PreferenceStore.getDefault();
            // The menu index forms part of the preference key, so each menu item counts only once
            // per install; a missing index yields the key ending in "null".
            final String prefKey = "PREF_MENU_ITEM_CLICKED" + data.get("index");

            if (prefs.contains2(prefKey)) {
                return;
            } else {
                // The flag is set before the action is saved, so a later failure still blocks a
                // repeat for that item.
                prefs.putBoolean2(prefKey, true);
            }
        }

        // Save the action on the DB
        GameDb.saveAction(key, data);

        // Sync all actions when the Internet connection is available
        // By condition if it's app open then we only save it locally.
        if (!TrackingEvent.APP_OPEN.toString().equals(key) && ApiRequestSigner.isNetworkAvailable()) {
            // App-open actions are only stored; they are sent with the next other action or an
            // explicit sync.
            syncGameActions(callback);
        }
    }

    /**
     * Sets the new user rank and notifies the listeners
     *
     * @param response The JSON for the rank
     */
    private void setRank(final JSONObject response) {
        // Parse the response
        rank = new Ranking(response);

        // Save in the preferences
        saveGlobalStats(response);

        // Deliver the event
        EventBus.post(new MyCodeEvent(rank));
    }

    /**
     * Post action
     *
     * @param key      The action key
     * @param data     The action data
     * @param callback The callback
     */
    private void postAction(final String key, final Map data, final Callback<String> callback) {
        // Handle the action
        handleAction(key, data, callback);
    }

    /**
     * Close failures are logged and swallowed so they never mask the result of the sync.
     */
    private void closeCursor(Cursor cursor) {
        try {
            cursor.close();
        } catch (final Exception e) {
            Logger.logInfo("com.selbero.azimov.game.GameApi", "syncGameUserActions close", e);
        }
    }

    private boolean isConnectionsEnabled() {
        return AppConfig.isActionsEnabled() &&
               RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.action_connections);
    }

    private boolean isThresholdReached(String action) {
        if (action == null || sectionsByKey == null) {
            return false;
        }

        // Keys are lower-cased to match the map built from the sections.
        TicketOption option = sectionsByKey.get(action.toLowerCase());

        if (option == null) {
            return false;
        }

        // A maximum of zero or less means no limit; otherwise the limit is reached once the user's
        // count meets or exceeds the maximum.
        return option.getMaxUses() != null &&
               option.getUser() != null &&
               option.getUser().getCount() >= option.getMaxUses() &&
               option.getMaxUses() > 0;

    }

    private boolean isTrackedAction(String action) {
        // The CODE action is always tracked, even before sections are loaded.
        return TrackingEvent.CODE.toString().equals(action) || sectionsByKey != null && action != null &&
                                                               sectionsByKey.containsKey(action.toLowerCase());
    }

    private void saveLeaderboard(final JSONArray response) {
        PreferenceStore.getDefault().putString2("PREF_LEADERBOARD_JSON_ARRAY", response.toString());
    }

    private void saveTabs(final JSONArray response) {
        PreferenceStore.getDefault().putString2("PREF_GAME_TABS_JSON_ARRAY", response.toString());
    }

    private void saveGlobalStats(JSONObject rankObj) {
        PreferenceStore.getDefault().putString2("PREF_GAME_USER_GLOBAL_STATS", rankObj.toString());
    }

    private Ranking loadGlobalStats() {
        PreferenceStore prefs = PreferenceStore.getDefault();
        if (prefs.contains2("PREF_GAME_USER_GLOBAL_STATS")) {
            try {
                // Returns null on unparsable stored data so the caller falls back to an empty
                // ranking.
                return new Ranking(new JSONObject(prefs.getString2("PREF_GAME_USER_GLOBAL_STATS", "{}")));
            } catch (final JSONException e) {
                return null;
            }
        }

        return null;
    }

    // endregion

    // region public members

    /**
     * Tracks an action based on its definition name
     *
     * @param definitionName The definition name
     */
    public void trackAction(TrackingEvent definitionName) {
        dispatchAction(definitionName.toString(), null, null);
    }

    /**
     * Tracks an action with some associated data
     *
     * @param key  The action key
     * @param data Any data
     */
    public void trackActionWithData(TrackingEvent key, Map<String, Object> data) {
        // Check if the parameter was a valid action
        if (key == null) {
            return;
        }
        // Call the track method
        dispatchAction(key.toString(), data, null);
    }

    /**
     * Tracks an action with some associated data and the callback
     *
     * @param key      The action key
     * @param data     Any data
     * @param callback The callback for network operations
     */
    public void trackActionWithCallback(TrackingEvent key, Map<String, Object> data, final Callback<String> callback) {
        // Check if the parameter was a valid action
        if (key == null) {
            return;
        }
        // Call the track method
        dispatchAction(key.toString(), data, callback);
    }

    /**
     * Tracks an action based on its definition name and data
     *
     * @param definitionName The definition name
     * @param data           The action data
     * @param callback       The callback
     */
    public void dispatchAction(final String definitionName, final Map data, final Callback<String> callback) {
        // Every tracking call runs on the network executor, so the database write and sync never
        // run on the caller's thread.
        AppExecutors.getNetwork().execute(() -> postAction(definitionName, data, callback));
    }

    /**
     * Stores the leaderboard and delivers the event
     *
     * @param ok       True if network operation was ok, false otherwise
     * @param request  The network request
     * @param response The leaderboard as JSON
     */
    private void onLeaderboardLoaded(boolean ok, ApiRequest request, JSONArray response) {
        // Callback
        if (!ok || response == null) {
            // Nothing to update
            return;
        }

        // Save the data
        saveLeaderboard(response);

        // Parse the result
        leaderboard = parseLeaderboard(response);

        // Deliver the event
        EventBus.post(new AttendeesEvent(leaderboard));
    }

    /**
     * Stores the leaderboard sections
     *
     * @param ok  True if network operation was ok, false otherwise
     * @param req The network request
     * @param arr The sections as JSON
     */
    private void onSectionsLoaded(boolean ok, ApiRequest req, JSONArray arr) {
        // Callback
        if (!ok || arr == null || arr.length() == 0) {
            // Nothing to update
            return;
        }

        // Save the data
        saveTabs(arr);

        // Parse and sync with the JSON
        sections = parseSections(arr, true);
    }

    /**
     * After the sync is done, we must mark the actions as complete. If there is data, we load and deliver the event
     *
     * @param syncedIds Successfully marked actions
     * @param callback  The callback, may be null
     * @param ok        True if network operation was ok, false otherwise
     * @param req       The network request
     * @param obj       The response as JSON
     */
    private void onActionsSynced(final List syncedIds, final Callback callback, boolean ok, ApiRequest req, JSONObject obj) {
        // On failure the sent rows stay pending and are resent on the next sync.
        if (!ok || obj == null) {
            // Do not mark anything
            finishSync();
            return;
        }

        // Mark actions as synced
        GameDb.markActionsSynced(syncedIds);
        finishSync();

        // Update the rank if the response contains it
        if (obj.has("rank")) {
            setRank(obj.optJSONObject("rank"));
        }

        // If there is a callback
        if (callback != null) {
            // Get the request entries
            final JSONArray entries = obj.optJSONArray("request");

            // Only the last entry is used as the result; an empty or missing array gives the
            // callback null for both values.
            if (entries != null && entries.length() >= 1) {
                // The last entry is the result
                final JSONObject result = entries.optJSONObject(entries.length() - 1);

                // Offer the callback a result
                final boolean success = !result.has("error");
                // If the last entry is not an object, result is null and this throws.
                final String info = result.optString("info");

                // Do the callback
                callback.onResult(success, info);
            } else {
                // No result
                callback.onResult(null, null);
            }
        }
    }

    /**
     * Parse tabs
     *
     * @param response     The response as JSON
     * @param sendEventBus True if notify, false otherwise
     * @return The list of game tabs
     */
    private ArrayList<GameTab> parseSections(final JSONArray response, final boolean sendEventBus) {
        // Parse the response
        final ArrayList<GameTab> newSections = new ArrayList<>(response.length());
        // Create a new action map
        sectionsByKey = new HashMap<>();

        // sectionsByKey is replaced before parsing, so a JSON error midway leaves only the tabs
        // parsed so far, both in the map and the returned list.
        try {
            // Loop over all the responses
            for (int i = 0; i < response.length(); i++) {
                // Get the current tab
                final GameTab tab = GameTabParser.parse(response.getJSONObject(i));

                // Check if the tab is valid
                if (tab != null) {
                    // Check if this is an ActionsTab
                    if (tab instanceof ActionsTab) {
                        final ActionsTab actionTab = (ActionsTab) tab;

                        // Add all tab actions to the list of available actions
                        sectionsByKey.putAll(actionTab.getActionsByKey());
                    }

                    // Add the tab to the list
                    newSections.add(tab);

                    // Notify the tab was loaded
                    if (sendEventBus) {
                        // Each tab is announced as it is parsed, before the full list event below.
                        EventBus.post(new GameTabUpdatedEvent(tab));
                    }
                }
            }

            // Notify the tabs were loaded
            if (sendEventBus) {
                EventBus.post(new GameTabsEvent(newSections));
            }
        } catch (final JSONException e) {
            Logger.logInfo("com.selbero.azimov.game.GameApi", "error parsing action_get_sections JSON", e);
        }

        return newSections;
    }

    /**
     * Parses the ranking
     *
     * @param response The leaderboard response
     * @return The list of ranks
     */
    private ArrayList<LeaderboardEntry> parseLeaderboard(final JSONArray response) {
        final ArrayList<LeaderboardEntry> users = new ArrayList<>(response.length());

        for (int i = 0; i < response.length(); i++) {
            // Get the current element
            final JSONObject obj = response.optJSONObject(i);

            // A non-object element gives a null object, which is passed to the entry as is.
            users.add(new LeaderboardEntry(obj));
        }

        return users;
    }

    /**
     * Leaderboard rank loaded
     *
     * @param ok  True if network operation was ok, false otherwise
     * @param req The network request
     * @param obj The rank object
     */
    private void onRankLoaded(boolean ok, ApiRequest req, JSONObject obj) {
        // The rank set will also deliver the event
        if (ok && obj != null) {
            setRank(obj);
        }
    }

    /**
     * Syncs the pending game actions when connections are enabled
     */
    public void syncActions() {
        if (!isConnectionsEnabled()) {
            return;
        }

        // Offer to sync the actions
        syncGameActions(null);
    }

    /**
     * Tracks hashed content
     *
     * @param actionNameSafe The safe action key
     * @param dataObject     The data object being tracked
     * @param hashContent    To be hashed and tracked
     */
    public void trackContentHash(String actionNameSafe, DataObject dataObject, String hashContent) {
        if (!TextUtils.isEmpty(hashContent)) {
            final Map<String, Object> data = new HashMap<>();

            // Content must be hashed and only the first 7 characters limited
            data.put("hash", HashUtil.sha256(hashContent).substring(0, 7));

            // Track now
            trackSerialEvent(actionNameSafe, dataObject, data, null);
        }
    }

    /**
     * Tracks hashed content
     *
     * @param actionNameSafe The safe action key
     * @param dataObject     The data object being tracked
     * @param hashContent    To be hashed and tracked
     */
    public void trackContentHash(TrackingEvent actionNameSafe, DataObject dataObject, String hashContent) {
        trackContentHash(actionNameSafe.toString(), dataObject, hashContent);
    }

    /**
     * Tracks an action for a data object, adding its serial and type
     *
     * @param key        The action key
     * @param dataObject The object being tracked
     */
    public void trackSerialEvent(TrackingEvent key, DataObject dataObject) {
        trackSerialEvent(key.toString(), dataObject, null, null);
    }

    /**
     * Tracks an action for a data object, adding its serial and type
     *
     * @param key        The action key
     * @param dataObject The object being tracked
     * @param data       Any data
     * @param callback   The callback
     */
    public void trackSerialEvent(final String key, DataObject dataObject, Map<String, Object> data,
                                 final Callback<String> callback) {
        final Map<String, Object> extraData = new HashMap<>();
        extraData.put("serial", dataObject.getSerial());
        extraData.put("type", dataObject.getDetailsDisplayType());

        if (data != null) {
            // Caller data is added last, so it overrides the serial and type keys if it uses them.
            extraData.putAll(data);
        }

        // Call the track method
        dispatchAction(key, extraData, callback);
    }

    /**
     * Gets a possible section or null
     *
     * @param definitionName The definition name
     * @return Section or null
     */
    public TicketOption getSection(String definitionName) {
        if (sectionsByKey == null) {
            try {
                // Loading sections fills sectionsByKey from the cache synchronously; the server
                // result arrives later and replaces it.
                fetchSections();
            } catch (NoPermissionException e) {
                Logger.debug("com.selbero.azimov.game.GameApi", "No permission to fetch game sections");
            }
        }

        if (sectionsByKey == null) {
            // An empty map is kept so the fetch is not retried on every lookup.
            sectionsByKey = new HashMap<>();
        }

        return sectionsByKey.get(definitionName);
    }

    /**
     * Get the leaderboard, it will always return a list, for example if there are no ranks
     * it will be empty.
     *
     * @return leaderboard or empty list
     */
    public ArrayList<LeaderboardEntry> getLeaderboard() {
        final Map<String, Object> params = new HashMap<>();
        // Show real names in the leaderboard
        params.put("show_names", "1");

        // The server result arrives asynchronously, so this call returns the cached leaderboard
        // and the fresh one is delivered through the event bus.
        EbApiRequest.create(ApiEndpoint.action_leaderboard)
                    .withSyncUserRole()
                    .get()
                    .withParams(params)
                    .setArrayCallback(this::onLeaderboardLoaded)
                    .enqueue();

        if (leaderboard == null) {
            // Reload the leaderboard from prefs if possible
            final JSONArray response = loadLeaderboardPrefs();

            if (response != null) {
                // Parse the result
                leaderboard = parseLeaderboard(response);
            }
        }

        if (leaderboard == null) {
            // It's possible the leaderboard is empty, depending on the cache
            leaderboard = new ArrayList<>();
        }

        return leaderboard;
    }

    /**
     * Requests the sections from the server and returns the cached ones, loading them from
     * the preferences if needed
     *
     * @return List of game sections
     * @throws NoPermissionException If a logged-in user has no access to the connections feature
     */
    public ArrayList<GameTab> fetchSections() throws NoPermissionException {
        // Logged-in users need the connections feature
        if (!isConnectionsEnabled() && hasPermission()) {
            // Only logged-in users without the connections feature are refused; logged-out users
            // may still fetch.
            throw new NoPermissionException();
        }

        EbApiRequest.create(ApiEndpoint.action_get_sections)
                    .get()
                    .setArrayCallback(this::onSectionsLoaded)
                    .enqueue();

        if (sections == null) {
            // Reload sections from prefs if possible
            final JSONArray response = loadTabsPrefs();

            if (response != null) {
                // Cached sections are parsed without events, since callers get them in the return
                // value.
                sections = parseSections(response, false);
            }
        }

        if (sections == null) {
            // It's possible the sections list is empty, depending on the cache
            sections = new ArrayList<>();
        }

        return sections;
    }

    /**
     * Fetches the ranking for the current user
     *
     * @return The rank if any
     */
    public Ranking fetchRank() {
        // Returns the cached or stored rank at once; the fresh rank is delivered later through
        // MyCodeEvent.
        EbApiRequest.create(ApiEndpoint.action_get_rank)
                    .withSyncUserRole()
                    .get()
                    .setObjectCallback(this::onRankLoaded)
                    .enqueue();

        if (rank == null) {
            rank = loadGlobalStats();
        }

        if (rank == null) {
            // An empty ranking is returned instead of null so the header can always read its
            // fields.
            rank = new Ranking();
        }

        return rank;
    }

    private boolean hasPermission() {
        return AttendeeSyncManager.getInstance().hasSyncToken();
    }

    private JSONArray loadTabsPrefs() {
        final PreferenceStore prefs = PreferenceStore.getDefault();

        if (prefs.contains2("PREF_GAME_TABS_JSON_ARRAY")) {
            try {
                return new JSONArray(prefs.getString2("PREF_GAME_TABS_JSON_ARRAY", null));
            } catch (final JSONException e) {
                Logger.logInfo("com.selbero.azimov.game.GameApi", "Error while parsing tabs JSON array from prefs", e);
            }
        }

        return null;
    }

    private JSONArray loadLeaderboardPrefs() {
        final PreferenceStore prefs = PreferenceStore.getDefault();
        if (prefs.contains2("PREF_LEADERBOARD_JSON_ARRAY")) {
            try {
                return new JSONArray(prefs.getString2("PREF_LEADERBOARD_JSON_ARRAY", null));
            } catch (final JSONException e) {
                Logger.logInfo("com.selbero.azimov.game.GameApi", "Error while parsing leaderboard JSON array from prefs", e);
            }
        }
        return null;
    }
    // endregion
}
