/*
 * Builds the request URLs for each server endpoint the app calls, and carries per-endpoint flags
 * for auth token, secure handling and enablement. Each constant holds a relative path, an optional
 * Settings key whose value can replace that path, and an optional enable key. getUrl resolves the
 * override or the path against the base prefix from getBaseUrl. It then substitutes the event code
 * for {:pid:}, appends the stored postfix, and can append a lang query parameter. The postfix is
 * mutable state on the constant, so setUrlPostfix affects later getUrl calls from every caller.
 */
package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;

import app.content.ResourceUtils;

import java.util.Locale;

import app.resources.Settings;

import app.config2.AppConfig;

import app.util.AppUtils;

public enum ApiEndpoint {

    /**
     * The fifth argument names a Settings boolean that isEnabled reads; these constants keep
     * needsAuthToken true and secure false.
     */
    favorite_sync("API_url_favorite_sync", "v1/favorite/sync/", true, false, "CONFIG_has_favorite_sync"),
    message_email("API_url_message_email", "v1/message/email/"),
    message_sync("API_url_message_sync", "v1/message/sync/"),
    note_sync("API_url_note_sync", "v1/note/sync/", true, false, "CONFIG_has_note_sync"),
    poll_sync("API_url_poll_sync", "v1/poll/sync/"),
    profile_update("API_url_profile_update", "v1/profile/update/"),
    profile_get_categories("API_url_profile_get-categories", "v1/profile/get-categories/"),
    /**
     * Passing false here turns off needsAuthToken, while secure stays false and no enable key
     * applies.
     */
    session_info("API_url_session_info", "v1/session/info/", false),
    stream_sync("API_url_stream_sync", "v1/stream/sync/"),
    friend_share("API_url_friend_share", "v1/friend/share/", true, false, "CONFIG_enable_share_my_schedule"),
    feedback_sync("API_url_feedback_sync", "v2/feedback/sync/", true, false, "CONFIG_has_feedback_sync"),
    live_authenticate("API_url_live_authenticate", "v1/live/authenticate/",false, false, "CONFIG_has_live_authenticate"),
    logout("API_url_logout","v1/live/logout/"),
    action_get_sections("API_url_action_get_sections", "v1/action/get-sections/"),
    action_get_rank("API_url_action_get_rank", "v1/action/get-rank/"),
    action_leaderboard("API_url_action_leaderboard", "v1/action/leaderboard/"),
    /**
     * This is the only constant with secure set to true. Its null enable key means isEnabled
     * always returns true.
     */
    action_add_actions("API_url_action_add_actions", "v1s/action/add-actions/", true, true, null),
    attendee_data("API_attendee_data", "v1/profile/get-data/"),
    attendee_matches("API_attendee_matches", "v1/profile/matches/attendee/"),
    matches("API_url_profile_matches", "v2/profile/matches/"),
    activate_badge("API_url_activate_badge", "v1/custom/sxsw-link-badge-check/"),
    confirm_badge_activation("API_url_confirm_badge_activation", "v1/custom/sxsw-link-badge/"),
    /**
     * The four psn constants share one path and differ only in their override key; any extra path
     * segment comes from setUrlPostfix.
     */
    psn_messages("API_psn_message", "v2/streams/{:pid:}/messages/", true),
    psn_messages_next("API_psn_message_next", "v2/streams/{:pid:}/messages/", true),
    psn_message_detail("API_psn_message_detail", "v2/streams/{:pid:}/messages/", true),
    psn_message_like("API_psn_message_like", "v2/streams/{:pid:}/messages/", true),
    info_cluster_guides("API_info_cluster_guides", "v1/admin/info/cluster/guides/", false),
    sessions_with_polls("API_url_sessions_with_polls", "v1/poll/object/"),
    magic_link("API_url_magic_link", "v3/events/{:pid:}/request-magic-link/", false),

    conversational_bot("API_url_conversational_bot", "v4/conversational-bot/schedule/{:pid:}/query", true),
    /**
     * With a null override key, getUrl skips the Settings lookup and always builds from the base
     * prefix plus this path.
     */
    image_upload(null, "v4/attendees/{:pid:}/image", true),

    custom(null, null);

    private static final String URL_PREFIX_SECURE = "API_url_prefix_secure";
    private static final String LIVE_URL_PREFIX_SECURE = "API_live_url_prefix_secure";
    /**
     * This is a relative path appended to the base prefix and may contain the {:pid:} placeholder.
     */
    private final String APIEndpoint;
    private final boolean secure;
    private final boolean needsAuthToken;
    /**
     * This names a Settings string that, when non-empty, is used instead of the built path. It may
     * be absolute or relative.
     */
    private final String overrideUrl;
    private final String enableKey;
    /**
     * This is appended after {:pid:} substitution and before any lang parameter.
     */
    private String mPostFix = "";

    /**
     * The defaults are: auth token needed, not secure, no enable key.
     */
    ApiEndpoint(String overrideUrl, String apiEndpoint) {
        this(overrideUrl, apiEndpoint, true);
    }

    ApiEndpoint(String overrideUrl, String apiEndpoint, boolean needsAuthToken) {
        this(overrideUrl, apiEndpoint, needsAuthToken, false, null);
    }

    ApiEndpoint(String overrideUrl, String apiEndpoint, boolean needsAuthToken, boolean secure, String enableKey) {
        this.overrideUrl = overrideUrl;
        this.APIEndpoint = apiEndpoint;
        this.needsAuthToken = needsAuthToken;
        this.enableKey = enableKey;
        this.secure = secure;
    }

    /**
     * For example, "a/?x=1" becomes "a/?x=1&" and "a/" becomes "a/?", so the next parameter joins
     * correctly.
     */
    private String appendQueryMarker(String url) {
        return url.contains("?")
                ? url + "&"
                : url + "?";
    }

    public static String getBaseLiveUrl() {
        int resId_url = ResourceUtils.getResourceId("string", LIVE_URL_PREFIX_SECURE);
        // The fallback derives the live host by swapping "webservice" for "live" in the base
        // prefix. A resource with a positive id replaces it.
        String liveUrl = getBaseUrl().replace("webservice", "live");

        if (resId_url > 0) {
            Context ctx = Controller.getAppContext();
            liveUrl = ctx.getString(resId_url);
        }
        return AppUtils.isNotEmpty(liveUrl) && !liveUrl.endsWith("/") ? liveUrl + "/" : liveUrl;
    }

    private String getEndpointUrl() {
        return getBaseUrl() + APIEndpoint;
    }

    private String resolveUrl(String url) {
        return (!url.toLowerCase().startsWith("http://")) && (!url.toLowerCase().startsWith("https://")) ? getBaseUrl() + url : url;
    }

    private static String getSecureUrlPrefix() {
        int resId_urlPrefix = ResourceUtils.getResourceId("string", URL_PREFIX_SECURE);
        // This default is used unless the resource lookup returns a positive id.
        String urlPrefix = "https://webservice.pritelor.com/";

        if (resId_urlPrefix > 0) {
            Context ctx = Controller.getAppContext();
            urlPrefix = ctx.getString(resId_urlPrefix);
        }
        // The trailing slash lets relative paths be concatenated directly; an empty prefix is
        // returned unchanged.
        return AppUtils.isNotEmpty(urlPrefix) && !urlPrefix.endsWith("/") ? urlPrefix + "/" : urlPrefix;
    }

    public String getUrl() {
        String appExpertCode =
                ProductCore.getInstance()
                        .getComponent(AppInfoProvider.class)
                        .buildAppInfo()
                        .getDefaultEventCode();

        // A null or empty event code becomes "", so "v4/attendees/{:pid:}/image" would resolve to
        // "v4/attendees//image".
        return getUrl(TextUtils.isEmpty(appExpertCode)  ? "" : appExpertCode);
    }

    public String getUrl(String appExpertCode) {
        String urlString = null;

        if (overrideUrl != null) {
            urlString = Settings.getStringNoDefault(overrideUrl);
        }

        // An absent or empty override falls back to base prefix + path. A present one goes through
        // resolveUrl.
        if (urlString == null || urlString.isEmpty()) {
            urlString = getEndpointUrl();
        } else {
            urlString = resolveUrl(urlString);
        }

        // Example: the path "v2/streams/{:pid:}/messages/" with code "abc" and postfix "7/" gives
        // base + "v2/streams/abc/messages/7/".
        String urlStringCompleted = replacePidPlaceholder(urlString, appExpertCode) + mPostFix;
        // When enabled, the device locale's language is added last, e.g. "...7/?lang=en".
        if (!TextUtils.isEmpty(urlStringCompleted) && AppConfig.isApiAppendLang()) {
            urlStringCompleted = appendQueryMarker(urlStringCompleted) + "lang=" + Locale.getDefault().getLanguage();
        }

        return urlStringCompleted;
    }

    public static String getBaseUrl() {
        return getSecureUrlPrefix();
    }

    private String replacePidPlaceholder(String url, String appExpertCode) {
        return url.replace("{:pid:}", appExpertCode);
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean needsAuthToken() {
        return needsAuthToken;
    }

    public boolean isEnabled() {
        // With no enable key the endpoint is on. Otherwise the Settings boolean decides,
        // defaulting to true when unset.
        return TextUtils.isEmpty(enableKey) || Settings.getBoolean4(enableKey, true);
    }

    /**
     * The postfix is stored on the enum constant, so it applies to every later getUrl call for
     * that endpoint. An empty postfix clears it. A trailing slash is added when missing.
     */
    public void setUrlPostfix(String postfix) {
        mPostFix = !postfix.isEmpty() && postfix.charAt(postfix.length() - 1) != '/' ? postfix + "/" : postfix;
    }
}
