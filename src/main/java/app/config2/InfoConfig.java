/*
 * Static getters that each read one info or interstitial setting from Settings by a fixed key,
 * passing a fallback wherever the Settings call takes one. Keys are passed exactly as written,
 * with both INFO_ and info_ prefixes, so each getter reads the value stored under that exact
 * string. The bitmap getters forward the requested width and height to Settings.getBitmap.
 */
package app.config2;

import android.graphics.Bitmap;

import app.resources.Settings;
import app.resources.StringIds;

/**
 * Convenience methods / keys to read info settings
 */
public class InfoConfig {

    public static int getBannerAdDurationSecs() {
        // The default passed to Settings is 5.
        return Settings.getInteger("info_banner_ad_duration_secs", 5);
    }

    public static String getEventName() {
        return Settings.getString4("INFO_event_name", "");
    }

    @Deprecated
    public static double getGpsLat() {
        return Settings.getDouble("INFO_gps_lat", 0.0);
    }

    @Deprecated
    public static double getGpsLong() {
        return Settings.getDouble("INFO_gps_long", 0.0);
    }

    public static boolean isInterstitialPictureTall() {
        // Reads the same key as getInterstitialPictureTall(int, int), but here as a boolean with
        // default false; that method reads it as a Bitmap.
        return Settings.getBoolean4("INFO_interstitial_picture_tall", false);
    }

    public static String getDataOfficerSubject() {
        // The default comes from a string resource rather than a literal, so it follows the app's
        // resource strings.
        return Settings.getStringResDefault("info_info_data_officer_subject", StringIds.dataOfficerSubject);
    }

    public static String getFeedbackBody() {
        return Settings.getString4("info_info_feedback_body", "");
    }

    public static String getFeedbackEmail() {
        return Settings.getStringNoDefault("info_info_feedback_email");
    }

    public static String getFeedbackSubject() {
        return Settings.getString4("info_info_feedback_subject", "");
    }

    public static String getTellAFriendBody() {
        return Settings.getString4("info_info_tellafriend_body", "");
    }

    public static String getTellAFriendSubject() {
        return Settings.getString4("info_info_tellafriend_subject", "");
    }

    @Deprecated
    public static String getTellAFriendTwitter() {
        return Settings.getStringNoDefault("INFO_info_tellafriend_twitter");
    }


    public static String getInfoText() {
        return Settings.getStringNoDefault("info_info_text");
    }

    public static String getWebsiteUrl() {
        return Settings.getString4("info_info_website_url", "");
    }

    public static int getInterstitialDurationSecs() {
        // The default passed to Settings is 2; getInterstitialIntervalHours below passes 4.
        return Settings.getInteger("info_interstitial_duration_secs", 2);
    }

    public static int getInterstitialIntervalHours() {
        return Settings.getInteger("INFO_interstitial_interval_hours", 4);
    }

    public static String getInterstitialPictureLink() {
        return Settings.getStringNoDefault("INFO_interstitial_picture_link");
    }

    public static String getInterstitialPictureLocal() {
        return Settings.getStringNoDefault("INFO_interstitial_picture_local");
    }

    public static Bitmap getInterstitialPictureTall(int width, int height) {
        // Width and height go straight through; any scaling or decoding is left to
        // Settings.getBitmap.
        return Settings.getBitmap("INFO_interstitial_picture_tall", width, height);
    }

    public static Bitmap getInterstitialPictureIpad(int width, int height) {
        return Settings.getBitmap("INFO_interstitial_picture_ipad", width, height);
    }

    public static String getWebvcWebsiteUrl() {
        return Settings.getString4("INFO_webvc_website_url", "");
    }
}
