/*
 * Exposes the proxy service settings as typed getters. Each getter reads one key from Settings on
 * every call, so nothing is cached and a changed setting shows on the next call. Text settings
 * fall back to a literal, or to a string resource through getStringNonNullRes. Flags default to
 * false, except syncFavoritesWithEB. JSON settings come back as objects or arrays.
 */
package app.config;

import org.json.JSONArray;
import org.json.JSONObject;

import app.resources.Settings;
import app.resources.StringIds;

/**
 * Settings of the proxy service (registration, meetings, personal time, favorites), read from the
 * app's settings ("CONFIG_proxy_*") with their defaults.
 */
public class AppConfig {

  public String getVersion() {
    // Plain text with a literal default; getApiVersion works the same way, with "v1".
    return Settings.getString("CONFIG_proxy_version", "1");
  }

  public String getApiVersion() {
    return Settings.getString("CONFIG_proxy_api_version", "v1");
  }

  public String getEventCode() {
    // Has no default, so this is null when no event code is set.
    return Settings.getString("CONFIG_proxy_event_code", null);
  }

  public String getBaseUrl() {
    // Takes its default from the proxyBaseUrl string resource.
    return Settings.getStringNonNullRes("CONFIG_proxy_base_url", StringIds.proxyBaseUrl);
  }

  public JSONObject errorMessages() {
    // No default is given for this setting.
    return Settings.getJsonObject("CONFIG_proxy_error_messages");
  }

  public String defaultErrorMessage() {
    return Settings.getStringNonNullRes("CONFIG_proxy_default_error_message", StringIds.proxyDefaultErrorMessage);
  }

  public boolean dropswapEnabled() {
    return Settings.getBoolean("CONFIG_proxy_dropswap_enabled", false);
  }

  public boolean isProxyEnabled() {
    return Settings.getBoolean("CONFIG_proxy_enabled", false);
  }

  public String getAlertTitle() {
    // The alert title and message both default to empty strings, not null.
    return Settings.getString("CONFIG_proxy_alert_title", "");
  }

  public String getAlertMessage() {
    return Settings.getString("CONFIG_proxy_alert_message", "");
  }

  public boolean isMeetingViewEnabled() {
    return Settings.getBoolean("CONFIG_proxy_meeting_view_enabled", false);
  }

  public boolean isMeetingRequestsEnabled() {
    return Settings.getBoolean("CONFIG_proxy_meeting_requests_enabled", false);
  }

  public boolean isPersonalTimeEnabled() {
    return Settings.getBoolean("CONFIG_proxy_personal_time_enabled", false);
  }

  public boolean isFavoriteSyncEnabled() {
    return Settings.getBoolean("CONFIG_proxy_favorites_enabled", false);
  }

  /** Module codes ("e" for the schedule, ...) whose favorites the proxy does not keep. */
  public JSONArray disabledFavoriteModules() {
    return Settings.getJsonArrayOrDefault("CONFIG_proxy_disabled_favorite_modules");
  }

  /** Meeting status (lower case) to its label. */
  public JSONObject getStatusMap() {
    return Settings.getJsonObject("CONFIG_proxy_meeting_status_map");
  }

  public String getStatusLabel() {
    return Settings.getStringNonNullRes("CONFIG_proxy_meeting_status_label", StringIds.meetingStatusLabel);
  }

  public String getOrganizerLabel() {
    return Settings.getStringNonNullRes("CONFIG_proxy_meeting_organizer_label", StringIds.meetingOrganizerLabel);
  }

  public String getParticipantsLabel() {
    return Settings.getStringNonNullRes("CONFIG_proxy_meeting_participants_label", StringIds.meetingParticipantsLabel);
  }

  public String getDefaultImageName() {
    // Defaults to an empty string.
    return Settings.getString("CONFIG_proxy_meeting_default_image", "");
  }

  /** Short type codes of the items whose favorites the proxy keeps. */
  public JSONArray favoriteTypes() {
    return Settings.getJsonArrayOrDefault("CONFIG_proxy_favorite_types");
  }

  public boolean keepRegisteredSessionFavorites() {
    return Settings.getBoolean("CONFIG_proxy_keep_registered_session_favorites", false);
  }

  public boolean syncFavoritesWithEB() {
    // The only flag here that defaults to true.
    return Settings.getBoolean("CONFIG_proxy_sync_favorites_with_eb", true);
  }
}
