/*
 * Supplies the geo push settings to the push base class, reading each one from the app Settings
 * with a fallback default. It also reports whether the push app keys exist in the string
 * resources.
 */
package app.jallavel

import app.push.UrbanAirshipConfigBase
import app.resources.R
import app.resources.Settings
import com.selbero.azimov.Controller
import java.util.Locale

class UrbanAirshipConfig : UrbanAirshipConfigBase() {
    /**
     * Defaults apply when the setting is absent: disabled, 180 seconds, 150 metres.
     */
    override fun isEnabled(): Boolean =
        Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)

    override fun getMinSeconds(): Long =
        Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180L)

    override fun getMinDistance(): Float =
        Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)

    /**
     * The accuracy value is lowercased, so "Balanced" and "balanced" read the same.
     */
    override fun getAccuracy(): String =
        Settings.getStringNonNull(
            "CONFIG_urban_airship_geo_push_accuracy",
            "balanced"
        ).lowercase(Locale.getDefault())

    /**
     * True only when both the push app secret and key are non-blank.
     */
    override fun hasAppKeys(): Boolean {
        // The app context is fetched on each call. A key made only of whitespace counts as
        // missing, because isBlank treats it that way.
        val context = Controller.getAppContext()
        return !context.getString(R.string.push_notification_app_secret).isBlank() &&
                !context.getString(R.string.push_notification_app_key).isBlank()
    }
}
