package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.account.AccountProvider;
import analytics.AccessRestrictionUpdater;
import app.api.ApiEndpoint;
import app.config2.AccessibilityStrings;
import app.content.ModelBootstrap;
import app.pushtags2.PushTagService;
import app.resources.StringIds;
import app.session2.ScreenView;
import app.ui.DialogFactory;
import app.util.ApiRequestSigner;
import app.util.AppUtils;
import app.util.Logger;

import session.AuthSession;
import session.PlatformSession;
import session.JsonProfile;
import session.Profile;
import session.Role;
import session.User;
import session.UserManager;

import ui.feedback.FeedbackFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends username, password and product id as a JSON body to the live authenticate endpoint, adding
 * the push token when one is registered. onRead parses the reply. An error_code or unparsable body
 * reports failure. A success stores the username, then handleResponse saves the profile, roles and
 * sessions through UserManager, sets push tags and preferences, refreshes access restrictions when
 * permissions changed, tracks analytics and applies the X-Session-Info key. Every outcome reaches
 * the LoginCallback on the main thread after the progress dialog is dismissed. start() queues the
 * request on the network executor, or cancels at once when offline.
 */
public class LoginRequest extends HttpRequest
{

    protected String username;
    protected String password;
    /**
     * Receives every outcome on the main thread, through notifyResult or notifyCancelled.
     */
    protected LoginCallback callback;
    protected final Context context;
    protected SharedPreferences prefs;
    /**
     * Created only by the four-argument constructor; it is dismissed only if it has been added to
     * a fragment manager.
     */
    private DialogFragment progressDialog;

    protected boolean skipProgress = false;

    /**
     * onResult receives the success flag, a server error code (0 when none) and the raw error
     * message. onCancel covers being offline and failures other than 401.
     */
    public interface LoginCallback
    {
        void onResult(boolean success, int errorCode, String msg);

        void onCancel();
    }

    /**
     * Uses the application context from Controller and the default shared preferences.
     */
    public LoginRequest(LoginCallback callback) {
        context = Controller.getAppContext();
        this.callback = callback;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public LoginRequest(Context context, String username, String password, LoginCallback callback) {
        this(callback);
        this.username = username;
        this.password = password;
        this.progressDialog = DialogFactory.newEmptyLoadingDialog();
    }

    /**
     * Identifies the user and their role groups for analytics. The login event is sent only when
     * no sync token existed before this login. Its type is "eventbase" unless any auth session has
     * a type other than "eb", which makes it "custom".
     */
    private void trackLogin(final User user, HttpURLConnection connection, boolean requiredSkippedOrSchedule)
    {
        ScreenView sv = ProductCore.getInstance().getComponent(ScreenView.class);

        sv.getAnalyticsUserUseCase().trackUser(user);

        if (user != null)
            sv.getAnalyticsGroupUseCase()
                    .trackGroups(user.getRoles());

        if (requiredSkippedOrSchedule)
        {
            String loginType = "eventbase";
            if (user != null)
            {
                for (AuthSession session : user.getAuthSessions())
                {
                    if (!session.getType().equals("eb"))
                        loginType = "custom";
                }
            }
            sv.getEventTracker()
                    .trackEvent(new LoginRequest2(loginType), LoginRequest::passThrough);
        }
    }

    /**
     * Identity mapper handed to trackEvent, so the event is sent unchanged.
     */
    private static LoginRequest2 passThrough(LoginRequest2 request)
    {
        return request;
    }

    /**
     * Returns null when the JSON cannot be turned into a profile.
     */
    static Profile makeUser(final JSONObject response)
    {
        try
        {
            return new JsonProfile(response);
        }
        catch (JSONException e)
        {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeUser(): " + e.getMessage());
        }
        return null;
    }

    /**
     * Each key of roles_map is a role id and its value the role name, so {"7":"Speaker"} gives one
     * Role("7", "Speaker"). A missing or malformed map discards any partly built list and returns
     * an empty one.
     */
    private static List<Role> makeRoles(final JSONObject response)
    {
        try
        {
            final List<Role> roles = new ArrayList<>();

            final JSONObject rolesMap = response.getJSONObject("roles_map");

            Iterator<String> idIter = rolesMap.keys();
            while (idIter.hasNext())
            {
                final String id = idIter.next();
                final String rn = rolesMap.getString(id);
                roles.add(new Role(id, rn));
            }

            return roles;
        }
        catch (JSONException e)
        {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.makeRoles(): " + e.getMessage());
        }
        return new ArrayList<>();
    }

    /**
     * Overridable; the password goes into the body as plain map values under "pass".
     */
    protected Map<String, Object> buildParams()
    {
        Map<String, Object> params = new HashMap<>(3);
        params.put("user", username);
        params.put("pass", password);
        params.put("pid", ModelBootstrap.getEventTitle());
        return params;
    }

    void handleResponse(JSONObject response, String request, HttpURLConnection connection) throws JSONException
    {
        if (response != null)
        {
            // Read before anything is saved, so it reflects whether a sync token existed before
            // this login.
            boolean required = !AttendeeSyncManager.getInstance().hasSyncToken();

            // save group code
            ProductCore.getInstance().getComponent(AppInfoProvider.class).setAttendeeGroupCode(response.optString("attendee_group_code", ""));

            //
            // create sessions and save user
            //
            final UserManager userManager = ProductCore.getInstance().getComponent(UserManager.class);

            final Profile user = makeUser(response);
            // Subclasses may add sessions through createEvents; a PlatformSession stamped with the
            // current time is always appended.
            final List<AuthSession> events = createEvents();
            events.add(new PlatformSession(response, System.currentTimeMillis()));
            final List<Role> roles = makeRoles(response);

            // A missing "user" object throws JSONException, which onRead turns into a failure.
            final long id = response.getJSONObject("user")
                    .getLong("id");
            // An existing session for this user id is updated in place; otherwise a new session is
            // saved with all parts at once.
            if (userManager.getSessionFor(id) != null)
            {
                userManager.updateProfile(id, user);
                userManager.setAuthSessions(id, request, events);
                userManager.updateAttendees(id, request, roles);
            }
            else
            {
                userManager.saveSession(id, request, user, roles, events);
            }

            addPushServiceTags(response);

            // Captured before saveInternalPrefs overwrites the permissions, so the comparison sees
            // the previous value.
            List<String> oldPermissions = SyncPrefs.getUserPermissions();
            // save preferences
            saveInternalPrefs(response, request);

            if (!oldPermissions.equals(SyncPrefs.getUserPermissions()))
            {
                new AccessRestrictionUpdater().update(true);
            }

            trackLogin(userManager.getSession(), connection, required);
        }

        // Read even when the response is null; the signer's key changes only when the header is
        // non-empty.
        String sessionInfo = connection.getHeaderField("X-Session-Info");

        if (AppUtils.isNotEmpty(sessionInfo))
        {
            ApiRequestSigner.setApiKey(sessionInfo);
        }
    }

    /**
     * All three nested objects are fetched before any write, so a missing user, profile or data
     * object aborts every write. profile_visible "0" sets the opt-out flag, and absent fields
     * store defaults such as top_filter -1.
     */
    private static void saveInternalPrefs(JSONObject responseObj, String request)
    {
        try
        {
            JSONObject userObj = responseObj.getJSONObject("user");
            JSONObject profileObj = userObj.getJSONObject("profile");
            JSONObject fieldData = profileObj.getJSONObject("data");

            String permissions = responseObj.optString("permissions");
            String game_role = responseObj.optString("game_role");

            boolean populated = profileObj.optBoolean("populated", false);

            boolean opt_out = fieldData.optString("profile_visible", "1").equals("0");
            int topFilter = fieldData.optInt("top_filter", -1);
            String qr_code = fieldData.optString("qr_code");
            String original_serial = fieldData.optString("original_serial");
            String json_udata = fieldData.toString();

            SyncPrefs.setUserFullData(userObj.toString());

            SyncPrefs.putPreference("Sync_user_permissions", permissions);

            SyncPrefs.putPreference("Sync_user_game_role", game_role);

            SyncPrefs.putPreference("Sync_user_profile_exists", populated);

            SyncPrefs.putPreference("top_filter", topFilter);

            SyncPrefs.putPreference("pref_qr_code", qr_code);

            SyncPrefs.putPreference("Sync_original_serial", original_serial);

            SyncPrefs.storeUserDataJson(json_udata);

            SyncPrefs.putPreference("Sync_user_attendee_list_opt_out", opt_out);

        }
        catch (JSONException e)
        {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.saveInternalPrefs(): " + e.getMessage());
        }
    }

    /**
     * Replaces the "ua_tag" group with the user's ua_tags array as a set, so duplicates collapse.
     * An absent user or array leaves tags unchanged, and a null provider skips everything.
     */
    private static void addPushServiceTags(JSONObject response)
    {
        PushTagService mobileProvider = ProductCore.getInstance().getComponent(features.AccountProvider.class).getFeatureFlags();

        if (mobileProvider == null)
            return;


        try
        {
            final JSONObject user = response.optJSONObject("user");

            if (user != null)
            {
                JSONArray serverTags = user.optJSONArray("ua_tags");

                if (serverTags != null)
                {
                    HashSet<String> tags = new HashSet<>();

                    for (int i = 0; i < serverTags.length(); i += 1)
                    {
                        tags.add(serverTags.getString(i));
                    }

                    mobileProvider.setTagGroup("ua_tag", tags);
                }
            }
        }
        catch (JSONException e)
        {
            Logger.debug("SyncLoginRequest", "SyncLoginRequest.addPushServiceTags(): " + e.getMessage());
        }
    }

    /**
     * When offline, onCancel runs immediately on the caller's thread rather than the main thread.
     */
    public static void start(Context context, String username, String password, LoginCallback callback)
    {
        if (ApiRequestSigner.isNetworkAvailable())
        {
            AppExecutors.getNetwork().execute(new LoginRequest(context, username, password, callback));
        }
        else
        {
            callback.onCancel();
        }
    }

    @Override
    protected boolean setRequestHeaders(HttpURLConnection connection) throws IOException
    {
        // Called first so the JSON Content-Type overrides any value the base class set; the base
        // result is ignored and false is returned.
        super.setRequestHeaders(connection);
        connection.setRequestProperty("Content-Type", "application/json");
        return false;
    }

    /**
     * Returns a mutable list because handleResponse appends the platform session to it.
     */
    protected List<AuthSession> createEvents()
    {
        return new ArrayList<>();
    }

    /** The JSON body last sent, kept for the sessions that the response creates. */
    private String requestBody;

    /** The product id sent with the login; subclasses set it as they build their params. */
    protected String pid;

    /**
     * Builds the JSON body from buildParams plus the push token, whose parameter name comes from
     * the push registration. A JSONException is logged and leaves a partial body. The string is
     * kept in requestBody for handleResponse.
     */
    @Override
    protected Object getRequestBody() throws IOException
    {
        Map<String, Object> params = buildParams();

        AccountProvider provider = ProductCore.getInstance().getComponent(AccountProvider.class);
        if (provider != null)
        {
            String token = provider.getPushRegistration().getToken();
            if (token != null)
                params.put(provider.getPushRegistration().getParamName(), token);
        }

        JSONObject holder = new JSONObject();
        try
        {
            for (Map.Entry<String, Object> entry : params.entrySet())
            {
                holder.put(entry.getKey(), entry.getValue());
            }
        }
        catch (JSONException e)
        {
            Logger.logDebug("SyncLoginRequest", "onWrite", e);
        }
        requestBody = holder.toString();
        return requestBody;
    }

    @Override
    protected void onResult(boolean success)
    {
        // Only failures are handled here; success is reported from onRead. A 401 reports failure
        // with the base error message, and any other failure cancels.
        if (!success)
        {
            if (getResponseCode() == 401)
                fail(false);
            else
                notifyCancelled();
        }
    }

    @Override
    protected void onRead(HttpURLConnection connection) throws IOException
    {
        // A reply is parsed only when the base class has not already read a body. An already-read
        // body is treated as an error payload with a "message" field.
        String response = getBody();
        if (TextUtils.isEmpty(response))
        {
            response = readResponseBody(connection);

            try
            {
                JSONObject obj = new JSONObject(response);

                if (obj.has("error_code"))
                    notifyResult(false, null, obj.getInt("error_code"));
                else
                {
                    // The username is saved before handleResponse, so it is stored even if
                    // handling then throws and the login fails.
                    if (AppUtils.isNotEmpty(this.username)) {
                        SyncPrefs.putPreference("Sync_username", this.username);
                    }
                    handleResponse(obj, requestBody, connection);
                    onSuccess(true, obj);
                }
            }
            catch (JSONException e)
            {
                Logger.debug("SyncLoginRequest", "onRead: " + e.getMessage());
                fail(false);
            }
        }
        else
        {
            try
            {
                JSONObject error = new JSONObject(response);
                Logger.warning("SyncLoginRequest", "failed=" + error.getString("message"));
            }
            catch (JSONException e)
            {
                Logger.debug("SyncLoginRequest", "Sync.LoginRequest(): " + e.getMessage());
                Logger.warning("SyncLoginRequest", "failed=" + response);
            }
            fail(false);
        }
    }

    /**
     * Hook for subclasses; the default reports the outcome by passing the flag through fail, where
     * it acts as the success flag.
     */
    protected void onSuccess(boolean skipped, JSONObject response)
    {
        fail(skipped);
    }

    /**
     * The flag is passed on as the success value, with the base class's error message and error
     * code 0.
     */
    protected void fail(boolean skipped)
    {
        notifyResult(skipped, getErrorMessage(), 0);
    }

    /**
     * The fallback message is used only for display. For example, success with a null error shows
     * the login-success text and calls onResult(true, 0, null). The feedback appears only on
     * success, and the callback always receives the original errorMsg.
     */
    protected void notifyResult(final boolean skipped, final String errorMsg, final int error)
    {
        AppUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isAdded())
                    progressDialog.dismiss();

                String msg = errorMsg;

                if (msg == null)
                {
                    if (skipped)
                        msg = context.getString(StringIds.login_success);
                    else
                        msg = AccessibilityStrings.loginDialogFailureDialogMessage();
                }

                if (skipped)
                {
                    FeedbackFactory.fromDefaultController()
                            .setText(msg)
                            .show();
                }

                callback.onResult(skipped, error, errorMsg);
            }
        });
    }

    /**
     * Dismisses the progress dialog like notifyResult, then reports onCancel on the main thread.
     */
    protected void notifyCancelled()
    {
        AppUtils.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isAdded())
                    progressDialog.dismiss();

                callback.onCancel();
            }
        });
    }

    @Override
    public String getUrl()
    {
        return ApiEndpoint.live_authenticate.getUrl();
    }
}
