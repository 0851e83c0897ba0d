/*
 * Base class for attendee account sync. It stores login tokens and profile flags in SyncPrefs,
 * pushes profile edits to the API and starts data syncs after login. getInstance keeps one
 * instance per event title, created by ProductCore.createStore. Login runs requireSync, then the
 * subclass's requestAuthentication, then onLoginResult. onLoginResult either syncs or creates the
 * profile, or reports straight to a SyncResultCallback, and success starts syncAllData. Profile
 * edits go through pushAttendeeProfile, then pushProfileUpdate, then onProfileUpdated, which
 * merges the sent fields into the session and re-syncs the attendee database. logout clears
 * tokens, caches, the session and push tags.
 */
package app.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.access.DatabaseUpdateUseCase;
import app.adapter.BooleanCallback;
import app.adapter.ParamsCallback;
import app.api.ApiEndpoint;
import app.attendee2.AttendeeDatabaseSyncUseCase;
import app.attendee2.DatabaseAccessKt;
import app.config2.AccessibilityStrings;
import app.config2.AppConfig;
import app.content.Attendee;
import app.content.AttendeeCategory;
import app.content.DataObject;
import app.content.ModelBootstrap;
import app.content.PreferenceStore;
import app.extensions.FlowExtensionKt;
import app.favorites.EncryptedDatabaseManager;
import app.form.fields.FormField;
import app.game.GameApi;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.StringIds;
import app.session2.ScreenView;
import app.setup.AppServices;
import app.pushtags2.PushTagService;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.ImageUtil;
import app.util.Logger;
import app.util.MediaCache;
import encryption.SecurePreferenceRegistry;
import app.event.EventDTO;
import session.PlatformSession;
import session.Profile;
import session.User;
import session.UserKt;
import session.UserManager;
import features.AccountProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import app.bus.EventBus;
import analytics.AccessRestrictionUpdater;
import analytics.PictureSubmitter;
import app.util.MediaCache;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttendeeSyncManager {

    /**
     * Results reach this interface through notifySyncResult. A null result calls onFailure, false
     * calls onDeclined, and true calls onAccepted. wasNewLogin is true only on the path that first
     * creates a profile through syncProfile. notifyRefreshResult also uses it and maps null to
     * onAccepted(false).
     */
    public interface SyncResultCallback {
        void onFailure();
        void onDeclined();
        void onAccepted(boolean wasNewLogin);
    }

    private interface CategoriesCallback {
        void onCategoriesLoaded(List<AttendeeCategory> list);
    }

    private interface AttendeeSelectedCallback {
        void onAttendeeSelected(AttendeeCategory category);
    }

    /**
     * getInstance reads the key from ModelBootstrap.getEventTitle() at lookup time. clearInstances
     * empties the map, so the next getInstance creates a new manager through createStore.
     */
    protected static HashMap<String, AttendeeSyncManager> instances = new HashMap<>();
    private long lastSyncTime = 0;
    /**
     * getCachedAttendee fills this lazily from Sync_user_id. logout and a successful hideProfile
     * set it to null, so it is rebuilt on the next read.
     */
    private Attendee cachedAttendee = null;
    /**
     * Event title, read once when the instance is constructed. logout passes it to
     * clearEventPrefs.
     */
    protected String deviceId = ModelBootstrap.getEventTitle();

    /**
     * Set by logout(Boolean) and read by the next logout. While it is false, logout always
     * requests an app restart. It goes back to false after every logout.
     */
    private boolean resetOnLogout = false;

    /**
     * Hook that logout runs after the permission snapshot and before SyncPrefs.clearSyncData, so
     * overrides can still read the stored sync data.
     */
    public void onLogoutCleanup() {
    }

    /**
     * Reports false only when value is true and a callback exists. A false value sends nothing at
     * all.
     */
    public void notifyFalseIfNotNull(final BooleanCallback callback, final boolean value) {
        if (callback != null && value) {
            callback.onResult(false);
        }
    }

    /**
     * When true, an explicit login also calls requestLogin after authentication succeeds. The base
     * class returns false.
     */
    public boolean requiresLoginSync() {
        return false;
    }

    public abstract boolean canSync();

    /**
     * Null-safe result delivery used by onProfileUpdated.
     */
    protected void notifyBooleanResult(boolean value, BooleanCallback callback) {
        if (callback != null) {
            callback.onResult(value);
        }
    }

    public void syncContacts(final Collection<FormField> fieldList, BooleanCallback callback) {
        // default implementation does nothing
    }


    /**
     * Overridable hook after a token refresh. The base ignores clientId and, unlike
     * notifyBooleanResult, dereferences callback without a null check.
     */
    protected void notifyTokenResult(boolean success, int clientId, BooleanCallback callback) {
        callback.onResult(success);
    }

    /**
     * Empty when no token is stored. pushProfileUpdate then omits auth_token.
     */
    public String getExternalToken() {
        return (String) SyncPrefs.getPreference("external_token", "");
    }

    /**
     * Sets profile_visible to 1. The opt-out flag is cleared whatever the server answers, failure
     * included, before the result is passed on. callback must be non-null.
     */
    public void showProfile(BooleanCallback callback) {
        HashMap<String, String> data = new HashMap<>(3);
        data.put("profile_visible", "1");

        pushAttendeeProfile(data, null,
                wasSuccess -> {
                    SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", false);
                    callback.onResult(wasSuccess);
                }
        );
    }

    /**
     * Sets profile_visible to 0. Only on a true result does it drop the cached attendee, set the
     * opt-out flag, clear the local attendee store and refresh the attendee database. A false or
     * null result passes through unchanged, and callback may be null.
     */
    public void hideProfile(BooleanCallback callback) {
        HashMap<String, String> data = new HashMap<>(3);
        data.put("profile_visible", "0");

        AppServices components = ProductCore.getInstance().getComponent(AppServices.class);
        // Created before the request, so the success lambda can use it to refresh the database.
        final AttendeeDatabaseSyncUseCase updater = components.createCatalogRepository();

        pushAttendeeProfile(data, null,
                wasSuccess -> {
                    if (wasSuccess != null && wasSuccess) {
                        cachedAttendee = null;
                        SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", true);
                        clearLocalAttendees();
                        updater.updateDatabase();
                        if (callback != null) {
                            callback.onResult(true);
                        }
                    } else if (callback != null) {
                        callback.onResult(wasSuccess);
                    }
                }
        );
    }

    /**
     * Saves both tokens with expiry 0, then runs a refresh request. onSyncCompleted blanks all
     * three values again if that refresh fails, and the result reaches callback through
     * notifyTokenResult.
     */
    public void storeTokens(final String accessToken, final String refreshToken, final BooleanCallback callback) {
        SyncPrefs.putPreference("Sync_token", accessToken);
        SyncPrefs.putPreference("Sync_token_expires", 0L);
        SyncPrefs.putPreference("Sync_refresh_token", refreshToken);

        SyncRefreshTokenRequest.execute(
                (wasSuccess, clientId) -> onSyncCompleted(callback, wasSuccess, clientId)
        );
    }

    private void onSyncCompleted(
            BooleanCallback callback,
            final boolean wasSuccess,
            final int clientId
    ) {
        // A failed refresh blanks all three token values. hasSyncToken treats an empty token as
        // missing.
        if (!wasSuccess) {
            SyncPrefs.putPreference("Sync_token", "");
            SyncPrefs.putPreference("Sync_token_expires", 0L);
            SyncPrefs.putPreference("Sync_refresh_token", "");
        }
        notifyTokenResult(wasSuccess, clientId, callback);
    }

    public boolean isAttendeeOptedOut() {
        return (boolean) SyncPrefs.getPreference("Sync_user_attendee_list_opt_out", false);
    }

    /**
     * True only when the attendee_list feature is allowed and the user has not opted out through
     * hideProfile. onLoginResult uses it to decide whether to sync the profile after login.
     */
    public boolean isAttendeeListVisible() {
        return RestrictionChecker.getInstance().isFeatureAllowed(RestrictionChecker.Feature.attendee_list)
                && !(boolean) SyncPrefs.getPreference("Sync_user_attendee_list_opt_out", false);
    }

    /** The name the login screens use for hasLoggedIn(). */
    public boolean isLoggedIn() {
        return hasLoggedIn();
    }

    /**
     * The presence of an attendee database counts as logged in. Token presence is checked
     * separately, in isFullySynced.
     */
    @Deprecated
    public boolean hasLoggedIn() {
        return DatabaseAccessKt.getDatabase() != null;
    }

    /**
     * Both the stored default and the value written after a failed refresh are the empty string,
     * and both count as no token.
     */
    public boolean hasSyncToken() {
        return AppUtils.isNotEmpty((String) SyncPrefs.getPreference("Sync_token", ""));
    }

    public boolean canSyncProfile() {
        return false;
    }

    public void markProfileExists() {
        SyncPrefs.putPreference("Sync_user_profile_exists", true);
    }

    /**
     * Returns -1 when no user id is stored.
     */
    public long getUserId() {
        return (long) SyncPrefs.getPreference("Sync_user_id", -1L);
    }

    /**
     * markProfileExists sets this after a successful profile push from createProfileUpdater.
     * runSyncCallback uses it to choose between checking an existing profile and creating one.
     */
    public boolean isProfileExists() {
        return (boolean) SyncPrefs.getPreference("Sync_user_profile_exists", false);
    }

    public void prepareSync(
            final Activity activity,
            final SocialProvider provider,
            final BooleanCallback callback
    ) {

    }

    public void finishSync(
            final Activity activity,
            final SocialProvider provider,
            final BooleanCallback callback
    ) {

    }

    /**
     * Needs both a non-empty token and an attendee database; isSyncRequired is its negation.
     */
    public boolean isFullySynced() {
        return hasSyncToken() && hasLoggedIn();
    }

    /** Whether the attendee still has to sign in and sync before the attendee features work. */
    public boolean isSyncRequired() {
        return !isFullySynced();
    }

    /**
     * Sends the whole payload as one JSON string under updates. It adds auth_token only when one
     * is stored, then passes the reply, together with the original payload, to onProfileUpdated.
     */
    public void pushProfileUpdate(final JSONObject updates, final BooleanCallback callback) {
        final Map<String, Object> params = new HashMap<>(4);
        params.put("updates", updates.toString());
        final String token = getExternalToken();
        if (AppUtils.isNotEmpty(token))
            params.put("auth_token", token);

        EbApiRequest.create(ApiEndpoint.profile_update)
                .withParams(params)
                .setJsonType()
                .setObjectCallback(
                        (isSuccessful, request, response) ->
                                onProfileUpdated(callback, updates, isSuccessful, request, response)
                )
                .enqueue();
    }

    /**
     * Matches an attendee object whose serial equals the stored Sync_user_id. With no stored id,
     * the serial is compared against -1.
     */
    public boolean isOwnAttendee(DataObject object) {
        return object != null && object.isType("attendee") &&
                object.getSerial() == ((long) SyncPrefs.getPreference("Sync_user_id", -1L));
    }

    /**
     * Reads the user id through getInstance() for the current event title, not through this
     * instance's fields. The attendee is kept only if hasSerial is true. Otherwise null is
     * returned and the attendee is rebuilt on the next call.
     */
    public Attendee getCachedAttendee() {
        if (cachedAttendee == null) {
            long attendeeId = getInstance().getUserId();
            Attendee tmp = new Attendee(attendeeId);
            cachedAttendee = tmp.hasSerial() ? tmp : null;
        }
        return cachedAttendee;
    }

    /**
     * Prefers the stored Sync_original_serial. When that is empty, it falls back to the cached
     * attendee's serial, and it stays empty if there is no attendee.
     */
    public String getOriginalSerial() {
        String serial = (String) SyncPrefs.getPreference("Sync_original_serial", "");
        if (serial.equals("")) {
            DataObject user = getCachedAttendee();
            if (user != null) {
                serial = user.getOriginalSerial();
            }
        }
        return serial;
    }

    /**
     * Keeps only entries whose active field is the string "1". For example, [{id:3,
     * category:"Press", active:"1"}, {active:"0"}] gives one category with id 3. A null array, or
     * any exception such as a missing field, yields null instead of a list. wasSuccessful is not
     * consulted.
     */
    private static void parseAttendeeCategories(
            CategoriesCallback callback,
            boolean wasSuccessful,
            ApiRequest request,
            JSONArray jsonArray
    ) {
        try {
            if (jsonArray != null) {
                List<AttendeeCategory> results = new ArrayList<>(jsonArray.length());

                for (int index = 0; index < jsonArray.length(); index++) {

                    JSONObject item = jsonArray.getJSONObject(index);
                    if (item.getString("active").equals("1")) {
                        int id = item.getInt("id");
                        String title = item.getString("category");

                        final AttendeeCategory category = new AttendeeCategory(id);
                        category.setCategoryTitle(title);
                        results.add(category);
                    }
                }
                callback.onCategoriesLoaded(results);
            } else {
                callback.onCategoriesLoaded(null);
            }
        } catch (Exception e) {
            Logger.logInfo("AttendeeApi", "Error retrieving attendee categories", e);
            callback.onCategoriesLoaded(null);
        }
    }

    /**
     * Asynchronous. The callback receives a list, possibly empty, or null on failure.
     */
    public void fetchAttendeeCategories(final CategoriesCallback callback) {
        EbApiRequest.create(ApiEndpoint.profile_get_categories)
                .setArrayCallback(
                        (wasSuccessful, request, jsonArray) ->
                                parseAttendeeCategories(callback, wasSuccessful, request, jsonArray)
                )
                .enqueue();
    }

    /**
     * Starts the clear on the io scheduler without waiting for it. The first emission, or false on
     * error, is only logged.
     */
    @Deprecated
    @SuppressLint("CheckResult")
    protected void clearLocalAttendees() {
        FlowExtensionKt.observable(
                ProductCore.getInstance().getComponent(AppServices.class)
                        .createLocalSource()
                        .clear()
        )
                .first(false).onErrorReturnItem(false)
                .subscribeOn(Schedulers.io())
                .subscribe(
                        (wasSuccess, throwable) -> logClearDatabaseError(wasSuccess, throwable)
                );
    }

    /**
     * On success the caller hears true before the attendee database re-sync starts. The local
     * profile is rebuilt from the payload that was sent, not from response. Every state the
     * re-sync reports then posts a ProfileChangedEvent on the main thread.
     */
    private void onProfileUpdated(
            BooleanCallback callback,
            JSONObject profileMap,
            boolean wasSuccess,
            ApiRequest request,
            JSONObject response
    ) {
        if (!wasSuccess) {
            notifyBooleanResult(false, callback);
        } else {
            updateLocalAttendee(request, profileMap);
            notifyBooleanResult(true, callback);
            checkProfile(wasUpdated -> postSyncCompleted(wasUpdated));
        }
    }

    /**
     * Logs when the clear reported false or threw; throwable is null in the false case.
     */
    private static void logClearDatabaseError(Boolean wasSuccess, Throwable throwable) throws Exception {
        if (!wasSuccess || throwable != null) {
            Logger.debug("AttendeeApi", "Failed to clear database: " + throwable);
        }
    }

    /**
     * Any stream error is reported as false.
     */
    private static void onSyncError(final BooleanCallback callback, final Throwable throwable) throws Exception {
        callback.onResult(false);
    }

    /**
     * Maps one state to callback calls: in progress gives null, success gives true and an error
     * gives false. The three checks are not exclusive, so each one that matches fires.
     */
    private static void onSyncStatus(
            final BooleanCallback callback,
            final Optional<DatabaseUpdateUseCase.State> optionalState
    ) throws Exception {
        // Never empty here, because checkProfile filters with isPresent first.
        final DatabaseUpdateUseCase.State state = optionalState.get();
        Logger.warning("AttendeeApi", "sync: " + state);

        if (state.isInProgress()) {
            callback.onResult(null);
        }
        if (state.isSuccess()) {
            callback.onResult(true);
        }
        if (state.getError() != null) {
            callback.onResult(false);
        }
    }

    /**
     * Starts an attendee database sync on the io scheduler and reports on the main thread. The
     * callback gets null for each in-progress state and then true or false once, so it can be
     * called several times. Callers must treat null as "not finished yet", as handleSyncResult
     * does.
     */
    @SuppressLint("CheckResult")
    public void checkProfile(final BooleanCallback callback) {
        AppServices components = ProductCore.getInstance().getComponent(AppServices.class);
        final AttendeeDatabaseSyncUseCase updater = components.createCatalogRepository();

        // The subscription ends after the first success or error state.
        FlowExtensionKt.observableOfOptional(updater.syncDatabase())
                .filter(Optional::isPresent)
                .takeUntil(optionalState -> optionalState.get().isSuccess()
                        || optionalState.get().getError() != null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        optionalState -> onSyncStatus(callback, optionalState),
                        throwable -> onSyncError(callback, throwable)
                );
    }

    /**
     * Returns a ParamsCallback that pushes the given profile fields and, on success, marks the
     * profile as existing. When a category is mandatory, it first fetches the categories and shows
     * a picker. A failed fetch or a collected activity reports false to callback and pushes
     * nothing. The activity is held weakly, so a pending fetch does not keep it alive.
     */
    public ParamsCallback createProfileUpdater(final Activity activity, final BooleanCallback callback) {

        activity.getApplicationContext();
        final WeakReference<Activity> activityRef = new WeakReference<>(activity);

        return new ParamsCallback() {

            private void saveProfile(
                    final Map<String, String> params,
                    final BooleanCallback resultCallback,
                    final AttendeeCategory category
            ) {
                pushAttendeeProfile(params, category, resultCallback);
            }

            private void handleCategories(
                    final WeakReference<Activity> activityRef,
                    final BooleanCallback callback,
                    final Map<String, String> params,
                    final BooleanCallback resultCallback,
                    final List<AttendeeCategory> categoryList
            ) {

                Activity localActivity = activityRef.get();

                if (categoryList != null && localActivity != null) {
                    // the category selection is pushed together with the profile data
                    showCategoryDialog(
                            localActivity,
                            categoryList,
                            category -> saveProfile(params, resultCallback, category)
                    );
                } else {
                    callback.onResult(false);
                }
            }

            // Only a true result marks the profile as existing; false or null passes through
            // unchanged.
            private void handleProfileResult(final BooleanCallback callback, final Boolean wasSuccess) {
                if (wasSuccess != null && wasSuccess) {
                    markProfileExists();
                    callback.onResult(true);
                } else {
                    callback.onResult(wasSuccess);
                }
            }

            @Override
            public void onParams(final Map<String, String> params) {
                // Wraps callback so that success also sets the profile-exists flag.
                final BooleanCallback resultCallback = result -> handleProfileResult(callback, result);

                if (AppConfig.isAttendeeCategoryMandatory()) {
                    fetchAttendeeCategories(
                            categoryList -> handleCategories(activityRef, callback, params, resultCallback, categoryList)
                    );
                } else {
                    pushAttendeeProfile(params, null, resultCallback);
                }
            }
        };
    }

    /**
     * With a stored token, authentication is skipped and the flow continues as if it had
     * succeeded. Without one, the subclass's requestAuthentication supplies the result.
     */
    public void requireSync(
            final androidx.fragment.app.FragmentActivity activity,
            final SyncResultCallback resultCallback,
            final boolean wasExplicitLogin
    ) {
        BooleanCallback callback = wasSuccessful -> onLoginResult(wasExplicitLogin, activity, resultCallback, wasSuccessful);

        if (!hasSyncToken())
            requestAuthentication(activity, callback);
        else
            callback.onResult(true);
    }

    public void requestLogin(final Activity activity, final BooleanCallback callback) {
        // default behavior is to do nothing.
    }

    /**
     * Its result feeds onLoginResult: true continues the login, false reports onDeclined and null
     * reports onFailure.
     */
    public abstract void requestAuthentication(androidx.fragment.app.FragmentActivity activity, BooleanCallback callback);

    /**
     * Marks the login as explicit, so requestLogin also runs when requiresLoginSync is true.
     */
    public void startLogin(androidx.fragment.app.FragmentActivity activity, SyncResultCallback resultCallback) {
        requireSync(activity, resultCallback, true);
    }

    /**
     * Order matters. The permission list is read before clearSyncData so that a change can be
     * detected, and onLogoutCleanup runs while the sync data still exists. The server logout
     * request is sent only if a token was stored. Finally, the completion event is posted on the
     * main thread, carrying the restart decision.
     */
    public void logout() {
        Controller.getAppContext();

        lastSyncTime = 0;
        cachedAttendee = null;

        String token = (String) SyncPrefs.getPreference("Sync_token", "");
        if (AppUtils.isNotEmpty(token)) {
            EbApiRequest.create(ApiEndpoint.logout)
                    .get()
                    .enqueue();
        }
        ApiRequestSigner.clearApiKey();
        List<String> permKeys = SyncPrefs.getUserPermissions();
        onLogoutCleanup();
        SyncPrefs.clearSyncData();
        // Check if permissions have changed
        if (!permKeys.equals(SyncPrefs.getUserPermissions())) {
            // refresh the permissions
            AppExecutors.getDisk().execute(
                    () -> refreshRemoteSettings()
            );
        }

        final ScreenView analyticsComponent = ProductCore.getInstance().getComponent(ScreenView.class);
        analyticsComponent.getEventTracker().trackEvent(new LogoutRequest(), (request) -> request);
        analyticsComponent.getToolbarState().reset();

        final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);

        userManager.clearSession();

        final AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);

        appInfoProvider.setAttendeeGroupCode("");
        EncryptedDatabaseManager.getInstance().reset();
        MediaCache.getInstance().clear();

        PushTagService pushService = ProductCore.getInstance().getComponent(AccountProvider.class).getFeatureFlags();
        if (pushService != null) {
            pushService.setTagGroup("role", null);
            pushService.setTagGroup("ua_tag", null);
            pushService.clearTagGroup(null);
        }

        clearLocalAttendees();

        final LogoutCompletedEvent event = new LogoutCompletedEvent();

        final EventDTO event1 = appInfoProvider.buildAppInfo().getEvent();

        // restartApp is true unless a reset was requested and the event does not ask for a
        // restart. For example, logout(true) with an event whose shouldRestartOnLogout is false
        // leaves restartApp false.
        if (!resetOnLogout || ((event1 != null) && event1.shouldRestartOnLogout())) {
            event.restartApp = true;
        }
        // Reset here, so the next plain logout() requests a restart again.
        resetOnLogout = false;

        ImageUtil.clearCache();
        MediaCache.getInstance().clear();

        ProductCore.getInstance().getComponent(SecurePreferenceRegistry.class).clearEventPrefs(deviceId);

        AppUtils.runOnMainThread(
                () -> postLogoutEvent(event)
        );
    }

    /**
     * A null argument keeps the previously set flag instead of clearing it.
     */
    public void logout(Boolean resetAfterLogout) {
        if (resetAfterLogout != null) {
            resetOnLogout = resetAfterLogout;
        }
        logout();
    }

    /**
     * Throttled sync. Each of the seven data kinds runs only if the network is up and its own
     * timestamp is older than AppConfig.getSyncDelay() seconds. Each timestamp is updated right
     * after its request starts, not when the request finishes. A SyncCompletedEvent is posted if
     * at least one kind ran, and nothing happens without a token.
     */
    public void syncPendingUpdates() {
        if (hasSyncToken()) {
            boolean shouldPost = false;
            if (isSyncDue("PREF_FAVORITE_LAST_SYNC_TIME")) {
                FavoriteSyncApi.getInstance().requestSync(null);
                shouldPost = true;
                updateLastSync("PREF_FAVORITE_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_NOTE_LAST_SYNC_TIME")) {
                ProductCore.getInstance().getComponent(NoteSyncApi.class).requestSync();
                shouldPost = true;
                updateLastSync("PREF_NOTE_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_FEEDBACK_LAST_SYNC_TIME")) {
                ProductCore.getInstance().createPermissions().syncFeedback(null);
                shouldPost = true;
                updateLastSync("PREF_FEEDBACK_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_MEETING_LAST_SYNC_TIME")) {
                ProductCore.getInstance().getComponent(DataSync.class).sync();
                shouldPost = true;
                updateLastSync("PREF_MEETING_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_GAME_LAST_SYNC_TIME")) {
                GameApi.getInstance().syncActions();
                shouldPost = true;
                updateLastSync("PREF_GAME_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_MESSAGE_LAST_SYNC_TIME")) {
                checkProfile(wasSuccess -> onMessageSyncResult(wasSuccess));
                shouldPost = true;
                updateLastSync("PREF_MESSAGE_LAST_SYNC_TIME");
            }
            if (isSyncDue("PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME")) {
                MessageSyncManager.getInstance().startSync();
                shouldPost = true;
                updateLastSync("PREF_SOCIAL_MESSAGE_LAST_SYNC_TIME");
            }
            if (shouldPost) {
                EventBus.post(new SyncCompletedEvent());
            }
        }
    }

    /**
     * Unthrottled form of syncPendingUpdates. It starts every sync without checking or updating
     * the timestamps, and posts SyncCompletedEvent right after starting them.
     */
    public void syncAllData() {
        if (hasSyncToken()) {
            FavoriteSyncApi.getInstance().requestSync(null);
            ProductCore.getInstance().getComponent(NoteSyncApi.class).requestSync();
            ProductCore.getInstance().createPermissions().syncFeedback(null);
            ProductCore.getInstance().getComponent(DataSync.class).sync();
            GameApi.getInstance().syncActions();
            checkProfile(wasSuccess -> onFullSyncResult(wasSuccess));
            MessageSyncManager.getInstance().startSync();
            EventBus.post(new SyncCompletedEvent());
        }
    }

    /**
     * Clears both picture URLs by sending empty strings rather than leaving the keys out.
     */
    public void removeProfilePicture(final BooleanCallback callback) {
        HashMap<String, String> data = new HashMap<>();
        data.put("picture_url", "");
        data.put("picture_big_url", "");
        pushAttendeeProfile(data, null, callback);
    }

    /**
     * Wraps the fields as {"data": {...}}, plus an optional categories entry. For example,
     * {profile_visible: "0"} becomes {"data":{"profile_visible":"0"}}. A JSONException is only
     * logged, and whatever payload was built so far is still sent.
     */
    public void pushAttendeeProfile(final Map<String, String> data, final AttendeeCategory category, final BooleanCallback callback) {
        JSONObject payload = new JSONObject();

        try {
            JSONObject updates = new JSONObject();
            for (Map.Entry<String, String> item : data.entrySet()) {
                updates.put(item.getKey(), item.getValue());
            }
            payload.put("data", updates);
            if (category != null) {
                payload.put("categories", category.toJson());
            }

        } catch (JSONException e) {
            Logger.logDebug("AttendeeApi", "updateAttendeeProfile", e);
        }

        pushProfileUpdate(payload, callback);
    }

    /**
     * Hands the picker to runOnMainThread, because it builds views and a dialog.
     */
    private void showCategoryDialog(
            final Activity activity,
            final List<AttendeeCategory> categoryList,
            final AttendeeSelectedCallback callback
    ) {
        AppUtils.runOnMainThread(
                () -> showCategoryPicker(activity, categoryList, callback)
        );
    }

    /**
     * Reads the spinner's selection when confirm is pressed. The button index i is ignored.
     */
    private static void onCategorySelected(
            final Spinner spinner,
            final AttendeeSelectedCallback callback,
            final DialogInterface di,
            final int i
    ) {
        di.dismiss();
        final AttendeeCategory selected = (AttendeeCategory) spinner.getSelectedItem();
        callback.onAttendeeSelected(selected);
    }

    /**
     * Builds a dialog that cannot be cancelled, holding a spinner of the categories, so the
     * confirm button is the only way out. Confirming passes the spinner's current selection to
     * callback. Each category is shown through the adapter, which displays its toString().
     */
    private static void showCategoryPicker(
            final Activity activity,
            final List<AttendeeCategory> categoryList,
            final AttendeeSelectedCallback callback
    ) {
        View layout = View.inflate(activity, ResourceIds.dialog_attendee_category, null);
        String description = AccessibilityStrings.attendeeCategorySelectionMessage();
        ((TextView) layout.findViewById(ResourceIds2.category_message)).setText(description);
        Spinner spinner = layout.findViewById(ResourceIds2.category_spinner);
        spinner.setAdapter(
                new ArrayAdapter<>(
                        activity,
                        android.R.layout.simple_spinner_dropdown_item,
                        android.R.id.text1,
                        categoryList
                )
        );
        final AlertDialog.Builder choiceDialog = new AlertDialog.Builder(activity);
        choiceDialog.setView(layout);
        choiceDialog.setTitle(StringIds.category_dialog_title);
        choiceDialog.setCancelable(false);
        choiceDialog.create();

        choiceDialog.setPositiveButton(
                StringIds.category_dialog_confirm,
                (di, i) -> onCategorySelected(spinner, callback, di, i)
        );
        choiceDialog.show();
    }

    public static class PendingSyncEvent {
    }

    /**
     * Runs on the disk executor from logout, only when the permission list changed.
     */
    private static void refreshRemoteSettings() {
        AccessRestrictionUpdater updater = new AccessRestrictionUpdater();
        updater.update(true);
    }

    private static void postRefreshEvent() {
        EventBus.post(new ProfileChangedEvent());
    }

    /**
     * Ignores wasUpdated: every state that checkProfile reports, in-progress nulls included, posts
     * a ProfileChangedEvent on the main thread.
     */
    private static void postSyncCompleted(Boolean wasUpdated) {
        AppUtils.runOnMainThread(() -> postRefreshEvent());
    }

    private static void postLogoutEvent(final LogoutCompletedEvent event) {
        EventBus.post(event);
    }

    /**
     * Synchronized, so two callers cannot both create a store for the same event title. The title
     * is read on every call, so switching events returns a different manager. createStore supplies
     * the concrete instance.
     */
    public static synchronized AttendeeSyncManager getInstance() {
        String eventCode = ModelBootstrap.getEventTitle();
        AttendeeSyncManager instance = instances.get(eventCode);
        if (instance == null) {
            instance = ProductCore.getInstance().createStore();
            instances.put(eventCode, instance);
        }
        return instance;
    }

    public static void clearInstances() {
        instances.clear();
    }

    /**
     * If a profile exists, this re-syncs the attendee database and reports with wasNewLogin false.
     * If not, it collects and pushes a profile first and reports with wasNewLogin true.
     */
    private void runSyncCallback(Activity activity, SyncResultCallback callback) {
        if (isProfileExists()) {
            checkProfile(wasUpdated -> handleSyncResult(activity, callback, wasUpdated));
        } else {
            syncProfile(activity, wasUpdated -> notifySyncSuccess(activity, callback, wasUpdated));
        }
    }

    /**
     * Builds a Profile from the payload that was sent and merges it into the current session's
     * profile. It does nothing without a session, a main account or both profiles. The session is
     * read again after the update and handed to analytics.
     */
    private void updateLocalAttendee(ApiRequest request, JSONObject profileMap) {
        if (profileMap != null) {
            Profile newProfile = LoginRequest.makeUser(profileMap);
            final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);
            User currentUser = userManager.getSession();
            PlatformSession mainAccount = UserKt.getMainAccount(currentUser);

            if (currentUser != null && mainAccount != null) {
                Profile currentProfile = currentUser.getProfile();

                if (currentProfile != null && newProfile != null) {
                    Profile profile = userManager.mergeProfile(currentProfile, newProfile);

                    userManager.updateProfile(currentUser.getId(), profile);

                    // Read again so that analytics receives the session as stored after
                    // updateProfile.
                    currentUser = userManager.getSessionFor(currentUser.getId());

                    if (currentUser != null) {
                        final ScreenView analyticsComponent = ProductCore.getInstance().getComponent(ScreenView.class);
                        analyticsComponent.getAnalyticsUserUseCase().trackUser(currentUser);
                    }
                }
            }
        }
    }

    /**
     * Drops in-progress nulls from checkProfile, so the caller hears only the final outcome, then
     * posts ProfileChangedEvent.
     */
    private void handleSyncResult(Activity activity, SyncResultCallback callback, Boolean wasUpdated) {
        if (wasUpdated == null) {
            return;
        }
        notifySyncResult(activity, wasUpdated, callback, false);
        postProfileChanged();
    }

    /**
     * Passes any result through, null and false included, with isNewLogin set to true.
     */
    private void notifySyncSuccess(Activity activity, SyncResultCallback callback, Boolean wasUpdated) {
        notifySyncResult(activity, wasUpdated, callback, true);
    }

    private void syncProfile(Activity activity, BooleanCallback callback) {
        updateProfileFromActivity(activity, callback);
    }

    private void postProfileChanged() {
        EventBus.post(new ProfileChangedEvent());
    }

    private void updateLastSync(String key) {
        PreferenceStore.getDefault().putLong(key, System.currentTimeMillis());
    }

    /**
     * Nothing is due without a network. Otherwise a key is due once more than getSyncDelay()
     * seconds have passed. For example, a delay of 300 and a last sync 301000 ms ago gives true. A
     * missing key reads as 0, so it counts as long overdue.
     */
    private boolean isSyncDue(final String key) {

        if (!ApiRequestSigner.isNetworkAvailable()) {
            return false;
        }
        long lastSync = PreferenceStore.getDefault().getLong(key, 0L);
        return (System.currentTimeMillis() - lastSync) > AppConfig.getSyncDelay() * 1000L;
    }

    /**
     * Runs for every state that checkProfile reports, so direct messages are also synced on
     * in-progress states. Push registration is updated only once the result is final.
     */
    private void onMessageSyncResult(Boolean wasSuccess) {
        AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());
        if (wasSuccess != null) {
            updatePushRegistration(wasSuccess);
        }
    }

    /**
     * Same handling as onMessageSyncResult, used by syncAllData.
     */
    private void onFullSyncResult(Boolean wasSuccess) {
        AttendeeMessagingApi.getInstance().syncDirectMessages(Controller.getAppContext());
        if (wasSuccess != null) {
            updatePushRegistration(wasSuccess);
        }
    }

    /**
     * Acts only after a refresh. It clears the push tag group named by the stored user id, so id
     * 57 clears group "57", and with no stored id the group is "-1".
     */
    protected void updatePushRegistration(final boolean wasRefreshed) {
        if (wasRefreshed) {
            ProductCore.getInstance().getComponent(AppInfoProvider.class)
                    .buildAppInfo()
                    .getDefaultEventCode();
            long userId = (long) SyncPrefs.getPreference("Sync_user_id", -1L);
            PushTagService pushService = ProductCore.getInstance().getComponent(AccountProvider.class)
                    .getFeatureFlags();

            if (pushService != null) {
                pushService.clearTagGroup(Long.toString(userId));
            }
        }
    }

    /**
     * Starts the profile update with no fields, so only the category choice, when one is
     * mandatory, is sent.
     */
    protected void updateProfileFromActivity(final Activity activity, final BooleanCallback callback) {
        final Map<String, String> data = Collections.emptyMap();
        final ParamsCallback submitter = createProfileUpdater(activity, callback);
        submitter.onParams(data);
    }

    /**
     * Delegates to a PictureSubmitter with the email as its path; the result goes straight to
     * callback.
     */
    public void resetPassword(final String email, final BooleanCallback callback) {
        PictureSubmitter reset = new PictureSubmitter();
        reset.withPath(email);
        reset.submit(callback);
    }

    /**
     * On success, this posts UserLoggedInEvent and, for an explicit login that requires it, runs
     * requestLogin. It then syncs the profile if the attendee list is visible, or reports success
     * at once. False or null skips all of this and reports declined or failure. When requestLogin
     * runs, resultCallback can be called twice: once from the refresh and once from the sync.
     */
    private void onLoginResult(final boolean wasExplicitLogin, final androidx.fragment.app.FragmentActivity activity, final SyncResultCallback resultCallback, final Boolean wasLoggedIn) {
        if (wasLoggedIn != null && wasLoggedIn) {
            EventBus.post(new UserLoggedInEvent());

            if (wasExplicitLogin) {
                if (requiresLoginSync()) {
                    requestLogin(activity, (wasSuccess) -> notifyRefreshResult(resultCallback, wasSuccess));
                }
            }

            if (getInstance().isAttendeeListVisible()) {
                runSyncCallback(activity, resultCallback);
            } else {
                notifySyncResult(activity, true, resultCallback, false);
            }
        } else {
            notifySyncResult(activity, wasLoggedIn, resultCallback, false);
        }
    }

    /**
     * Null counts as accepted here, unlike notifySyncResult, where null means failure.
     */
    private static void notifyRefreshResult(final SyncResultCallback callback, final Boolean wasRefreshed) {
        if (callback != null) {
            if (wasRefreshed != null) {
                if (wasRefreshed) {
                    callback.onAccepted(false);
                } else {
                    callback.onDeclined();
                }
            } else {
                callback.onAccepted(false);
            }
        }
    }

    /**
     * True runs syncAllData and then onAccepted(isNewLogin), false calls onDeclined and null calls
     * onFailure. The data sync still runs when resultCallback is null.
     */
    private void notifySyncResult(final Activity activity, final Boolean wasSuccessful, final SyncResultCallback resultCallback, final boolean isNewLogin) {
        if (wasSuccessful != null) {
            if (wasSuccessful) {
                syncAllData(); // update data after log-in
                if (resultCallback != null) {
                    resultCallback.onAccepted(isNewLogin);
                }
            } else {
                if (resultCallback != null) {
                    resultCallback.onDeclined();
                }
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onFailure();
            }
        }
    }

    /**
     * Posted at the end of logout; restartApp carries logout's restart decision.
     */
    public static class LogoutCompletedEvent {
        public boolean restartApp = false;
        public boolean clearLocalData = false;
    }

    /**
     * Posted on the main thread after profile syncs and profile checks report.
     */
    public static class ProfileChangedEvent {

    }

    public static class UserLoggedInEvent {

    }

    /**
     * Posted once syncPendingUpdates or syncAllData has started its sync requests.
     */
    public static class SyncCompletedEvent {
    }

    public static class SyncFlagEvent {

    }
}
