/*
 * Exposes AppConfig values as account fields: a session token, a user pid and two boolean flags.
 * It also builds a password reset URL by formatting a configured template, or the built-in
 * default, with a pid. The has-methods differ: an empty session token counts as missing, while any
 * non-null pid counts as present.
 */
package app.sync;

import android.text.TextUtils;

import app.config2.AppConfig;

public class AccountHelper {

    public String getSessionToken() {
        return AppConfig.getFavoriteSyncNewAccount();
    }

    public String getUserPid() {
        return AppConfig.getFavoriteSyncEmailSupport();
    }

    /**
     * A non-null configured template replaces the default. String.format fills the template's
     * first %s with pid, so a template without %s leaves the pid out.
     */
    public String buildPasswordResetUrl(final String pid) {

        String resetUrl = "https://passwordreset.example/?pid=%s";
        String urlTemplate = AppConfig.getFavoriteSyncForgotPassword();

        if (urlTemplate != null) {
            resetUrl = urlTemplate;
        }

        return String.format(resetUrl, pid);

    }

    public boolean isOptedIn() {
        return AppConfig.isPasswordRecoveryEnabled();
    }

    public boolean isVerified() {
        return AppConfig.isPasswordlessLoginEnabled();
    }

    public boolean hasSessionToken() {
        return !TextUtils.isEmpty(getSessionToken());
    }

    public boolean hasUserPid() {
        return getUserPid() != null;
    }
}
