/*
 * Static getters for custom API and web host overrides, each read from Settings with no fallback
 * value, plus a default title loaded as a string resource through the application context that
 * Controller holds.
 */
package app.config2;

import com.selbero.azimov.Controller;

import app.resources.Settings;
import app.resources.StringIds;

public class ApiHostConfig {
    public static String getCustomApiHost() {
        return Settings.getStringNoDefault("AUTH_custom_api_host");
    }

    public static String getCustomWebHost() {
        return Settings.getStringNoDefault("AUTH_custom_web_host");
    }

    public static String getCustomWebHost2() {
        return Settings.getStringNoDefault("AUTH_custom_web_host_2");
    }

    public static String getDefaultTitle() {
        return Controller.getAppContext().getString(StringIds.defaultTitle);
    }
}
