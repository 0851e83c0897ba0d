/*
 * Expands "{:...:}" tokens in a link with values from sync preferences, the cached attendee, the
 * user id and API host config. expandPlaceholders runs replaceUserPlaceholders and then strips any
 * token left over. Each token with a non-empty value is replaced everywhere in the text. With a
 * null or empty value, the query parameter whose whole value is the token is dropped instead.
 * Profile-data tokens are filled last, key by key, through SyncPrefs.getUserData.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import app.config2.ApiHostConfig;
import app.content.Attendee;
import app.extensions.StringUtil;
import app.sync.AttendeeSyncManager;
import app.sync.SyncPrefs;

import java.util.Set;

public class UrlPlaceholderFiller {

    private String removeQueryParam(String url, String replacementValue) {
        final Uri uri = Uri.parse(url);
        final Set<String> names = uri.getQueryParameterNames();
        // Removes only the first parameter whose whole value equals the placeholder, whether it
        // comes after "&" or "?". Removing one that comes after "?" keeps the "?" for the next
        // parameter.
        if (names != null && !names.isEmpty()) {
            for (String name : names) {
                final String paramValue = uri.getQueryParameter(name);
                if (paramValue != null && paramValue.equals(replacementValue)) {
                    final String paramName = "&" + name + "=" + replacementValue;
                    final String replacementName = "?" + name + "=" + replacementValue;
                    url = url.replace(replacementName + "&", "?").replace(paramName, "").replace(replacementName, "");
                    break;
                }
            }
        }
        return url;
    }

    private String replaceProfileData(String link) {
        String href = link;
        int replacementCount = StringUtil.countOccurrences(href, "{:user.user_profile_data.");
        // Each pass takes the first "{:user.user_profile_data." and the first ":}" after it, so
        // placeholders handled earlier must already be gone.
        for (int i = 0; i < replacementCount; i++) {
            // For "x{:user.user_profile_data.team:}", the prefix is at index 1 and is 25
            // characters long, so start is 26 and key is "team"; a prefix with no ":}" after it
            // makes substring throw.
            final int start = "{:user.user_profile_data.".length() + href.indexOf("{:user.user_profile_data.");
            final String key = href.substring(start, href.indexOf(":}", start));
            final String replacementValue = SyncPrefs.getUserData(key);
            href = replacePlaceholder(href, "{:user.user_profile_data." + key + ":}", replacementValue);
        }
        return href;
    }

    protected String replaceUserPlaceholders(Context context, String link) {
        String uri = link;

        final String externalId = (String) SyncPrefs.getPreference("external_user_id", "");

        final long userId = AttendeeSyncManager.getInstance().getUserId();
        // A user id of -1 becomes null, so the token's query parameter is removed instead of
        // filled with "-1".
        String userIdSet = (userId == -1L) ? null : Long.toString(userId);

        final Attendee attendee = AttendeeSyncManager.getInstance().getCachedAttendee();
        uri = replacePlaceholder(uri, "{:user.Id:}", userIdSet);

        String nameReplacement = null;
        String pictureReplacement = null;
        if (attendee != null) {
            nameReplacement = attendee.name();
            pictureReplacement = attendee.getLink();
        }

        uri = replacePlaceholder(uri, "{:user.name:}", nameReplacement);
        uri = replacePlaceholder(uri, "{:user.picture_url:}", pictureReplacement);

        // Without this preference the token stays until stripPlaceholders removes it, so a
        // parameter such as "n={:user.user_name:}" is left as "n=".
        if (SyncPrefs.hasPreference("Sync_username")) {
            String userName = (String) SyncPrefs.getPreference("Sync_username", "");
            uri = replacePlaceholder(uri, "{:user.user_name:}", userName);
        }
        uri = replacePlaceholder(uri, "{:user.original_serial:}",
                AttendeeSyncManager.getInstance().getOriginalSerial());
        uri = replacePlaceholder(uri, "{:client_auth_token:}", (String) SyncPrefs.getPreference("external_token", ""));
        uri = replacePlaceholder(uri, "{:client_auth_user_id:}", (String) SyncPrefs.getPreference("external_user_id", ""));
        uri = replacePlaceholder(uri, "{:auth.custom.sso_id:}", externalId);
        uri = replacePlaceholder(uri, "{:auth.custom.access_token:}", (String) SyncPrefs.getPreference("oauth_access_token", ""));
        uri = replacePlaceholder(uri, "{:auth.custom.id_token:}", (String) SyncPrefs.getPreference("oauth_id_token", ""));
        uri = replacePlaceholder(uri, "{:auth.custom.email:}", (String) SyncPrefs.getPreference("external_user_profile_email", ""));
        uri = replacePlaceholder(uri, "{:auth.custom.sso_token:}", (String) SyncPrefs.getPreference("external_token", ""));
        uri = replacePlaceholder(uri, "{:auth.custom.host:}", ApiHostConfig.getCustomApiHost());
        uri = replacePlaceholder(uri, "{:auth.custom.web_host:}", ApiHostConfig.getCustomWebHost());
        uri = replacePlaceholder(uri, "{:auth.custom.web_host_2:}", ApiHostConfig.getCustomWebHost2());
        uri = replacePlaceholder(uri, "{:user.Id:}", userIdSet);
        uri = replacePlaceholder(uri, "{:user.rsvp_token:}", SyncPrefs.getUserData("rsvp_token"));
        uri = replacePlaceholder(uri, "{:auth.eventbase.access_token:}", (String) SyncPrefs.getPreference("Sync_token", ""));
        uri = replaceProfileData(uri);
        return uri;
    }

    /**
     * String.replace swaps the key literally, not as a regex; a value that AppUtils.isNotEmpty
     * rejects sends the URL to removeQueryParam. A string without the key is returned as is.
     */
    protected String replacePlaceholder(String str, String key, String value) {
        String replaced = str;
        if (str.contains(key)) {
            if (AppUtils.isNotEmpty(value)) {
                replaced = str.replace(key, value);
            } else {
                replaced = removeQueryParam(str, key);
            }
        }
        return replaced;
    }

    public final String expandPlaceholders(Context context, String link) {
        final String expanded = replaceUserPlaceholders(context, link);
        return stripPlaceholders(expanded);
    }

    private String stripPlaceholders(String link) {
        // Removes tokens made of word characters joined by "." or "|", with an optional trailing
        // separator, such as "{:user.name:}" or "{:a|b.:}"; a token like "{:user-name:}" is kept
        // because "-" is not a word character.
        return link.replaceAll("\\{:(\\w+(?:[\\.\\|]\\w+)*[\\.\\|]?):\\}", "");
    }

}
