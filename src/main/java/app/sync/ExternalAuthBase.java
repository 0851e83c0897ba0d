/*
 * Handles login through an external provider. Subclasses supply the provider key and the actual
 * credential check, and this class stores the result in SyncPrefs and asks ExternalProviderSession
 * whether the event session is allowed. performLogin calls loginWithExternal. On success it saves
 * the username, user id and token, then either reports success at once or, when an event title is
 * set, reports the session check's verdict. Stored credentials let notifyFalseIfNotNull log in
 * again without user input.
 */
package app.sync;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.adapter.BooleanCallback;
import app.adapter.ResultCallback;
import app.content.ModelBootstrap;

public abstract class ExternalAuthBase extends LoginForm {
    public interface LoginCallback {
        void onLoginResult(Boolean success, String userId, String token);
    }

    protected abstract String getExternalAuthKey();

    protected abstract void loginWithExternal(Context context, String username, String password, LoginCallback loginCallback);

    @Override
    public void notifyFalseIfNotNull(BooleanCallback booleanCallback, boolean reportFailure) {
        // Both username and password must be stored; with either one missing, no login is tried.
        if (SyncPrefs.hasPreference("external_username") && SyncPrefs.hasPreference("external_password")) {
            performLogin(Controller.getAppContext(), (String) SyncPrefs.getPreference("external_username", ""), (String) SyncPrefs.getPreference("external_password", ""), booleanCallback);
        } else if (booleanCallback != null && reportFailure) {
            booleanCallback.onResult(Boolean.FALSE);
        }
    }

    @Override
    public void onLogoutCleanup() {
        // Removes only the two credentials, so notifyFalseIfNotNull stops logging in again;
        // external_user_id and external_token are left in SyncPrefs.
        SyncPrefs.removePreference("external_password");
        SyncPrefs.removePreference("external_username");
    }

    public boolean hasExternalUserId() {
        return SyncPrefs.hasPreference("external_user_id");
    }

    public void checkSessionAllowed(final BooleanCallback booleanCallback) {
        ExternalProviderSession.register(getExternalAuthKey(), new LoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean allowed, int code, String message) {
                // A denial with code 0 is turned into an allow when the user is already logged in;
                // a denial with any other code stands.
                if (!allowed && code == 0 && ExternalAuthBase.this.isLoggedIn()) {
                    allowed = true;
                }
                booleanCallback.onResult(allowed);
            }

            @Override
            public void onCancel() {
                // Cancelling falls back to the current login state rather than to a denial.
                booleanCallback.onResult(ExternalAuthBase.this.isLoggedIn());
            }
        });
    }

    public void checkSessionAllowedWithMessage(final ResultCallback resultCallback) {
        ExternalProviderSession.register(getExternalAuthKey(), new LoginRequest.LoginCallback() {
            @Override
            public void onResult(boolean allowed, int code, String message) {
                if (!allowed && code == 0 && ExternalAuthBase.this.isLoggedIn()) {
                    allowed = true;
                }
                resultCallback.onResult(allowed, message);
            }

            @Override
            public void onCancel() {
                // Follows the same rules as checkSessionAllowed and also passes on the provider's
                // message; a cancel passes an empty message.
                resultCallback.onResult(ExternalAuthBase.this.isLoggedIn(), "");
            }
        });
    }

    @Override
    public boolean hasSyncToken() {
        // A token alone is not enough: the external user id saved by a successful performLogin
        // must also be present.
        return super.hasSyncToken() && SyncPrefs.hasPreference("external_user_id");
    }

    @Override
    public void performLogin(Context context, final String username, String password, final BooleanCallback booleanCallback) {
        loginWithExternal(context, username, password, new LoginCallback() {
            @Override
            public void onLoginResult(Boolean success, String userId, String token) {
                // A null result counts as failure and is passed on to the callback unchanged, as
                // null.
                if (success != null && success.booleanValue()) {
                    SyncPrefs.putPreference("external_username", username);
                    SyncPrefs.putPreference("external_user_id", userId);
                    SyncPrefs.putPreference("external_token", token);
                    // With no event title there is no session to check, so the login alone counts
                    // as success.
                    if (TextUtils.isEmpty(ModelBootstrap.getEventTitle())) {
                        if (booleanCallback != null) {
                            booleanCallback.onResult(Boolean.TRUE);
                        }
                    } else {
                        // A null callback still registers the session; its result goes nowhere.
                        ExternalAuthBase.this.checkSessionAllowed(booleanCallback != null ? booleanCallback : allowed -> { });
                    }
                } else if (booleanCallback != null) {
                    booleanCallback.onResult(success);
                }
            }
        });
    }
}
