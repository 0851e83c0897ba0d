package app.config2;

import app.resources.Settings;

/**
 * Convenience methods / keys to read image upload settings
 */
public class ImageUploadConfig {
    /**
     * Uses the API_ key when it is set, otherwise the CONFIG_ key, otherwise the built-in proxy
     * URL.
     */
    public static String getImageUploadUrl() {
        return Settings.getString4("API_url_upload_image", Settings.getString4("CONFIG_psn_image_upload_url", "https://util.vendor.example/proxy/image"));
    }
}
