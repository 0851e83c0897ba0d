/*
 * Logs in through LoginRequest with credentials from an external provider that are stored in
 * SyncPrefs. register builds the request on the caller's thread and runs it on the network
 * executor. buildParams sends the combined provider and user id, the provider token and the pid.
 * createEvents adds a ProviderAccount to the sessions the superclass builds. The result and any
 * cancellation go straight to the callback.
 */
package app.sync;

import app.content.ModelBootstrap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.AuthSession;
import session.ProviderAccount;

/**
 * Logs in through an external authentication provider.
 */
public class ExternalProviderSession extends LoginRequest {

    private final String providerId;

    protected String getExternalUserId() {
        return (String) SyncPrefs.getPreference("external_user_id", "");
    }

    private ExternalProviderSession(String externalId, LoginRequest.LoginCallback _cb) {

        super(_cb);
        providerId = externalId;
        // Only the first provider id is kept in preferences. A later registration with another id
        // does not overwrite it, but this instance still uses its own providerId.
        if (!SyncPrefs.hasPreference("external_provider_id")) {
            SyncPrefs.putPreference("external_provider_id", externalId);
        }
    }

    @Override
    protected Map<String, Object> buildParams() {
        Map<String, Object> params = new HashMap<>();
        String externalToken = (String) SyncPrefs.getPreference("external_token", "");
        // Sets the inherited pid field as a side effect, so other LoginRequest code sees the value
        // only after buildParams has run.
        pid = ModelBootstrap.getEventTitle();

        // For example, provider "abc" and user "42" give "abc:::42".
        params.put("sso_id", providerId + ":::" + getExternalUserId());
        params.put("sso_token", externalToken);
        params.put("pid", pid);

        return params;
    }

    @Override
    protected List<AuthSession> createEvents() {

        List<AuthSession> sessions = super.createEvents();

        String externalUserId = (String) SyncPrefs.getPreference("external_user_id", "");
        String externalToken = (String) SyncPrefs.getPreference("external_token", "");
        String refreshToken = (String) SyncPrefs.getPreference("external_refresh_token", "");
        // A missing expiry defaults to 0. The cast needs the stored value to be a Long.
        long expires = (Long) SyncPrefs.getPreference("external_token_expires", (long) 0);

        ProviderAccount account = new ProviderAccount(providerId, externalUserId, externalToken, refreshToken, expires);
        sessions.add(account);

        return sessions;
    }

    /**
     * Registers the user authenticated by the given external provider.
     */
    public static void register(String externalId, LoginRequest.LoginCallback _cb) {
        // The constructor, including its preferences write, runs on the calling thread. Only the
        // request itself runs on the network executor.
        AppExecutors.getNetwork().execute(new ExternalProviderSession(externalId, _cb));
    }

    @Override
    protected void notifyResult(boolean success, String token, int status) {
        // The callback takes status before token, which is the reverse of this method's parameter
        // order.
        callback.onResult(success, status, token);
    }

    @Override
    protected void notifyCancelled() {
        callback.onCancel();
    }
}
