package theming

import android.content.Context
import app.resources.R
import app.resources.Settings

/**
 * Either value is read on every access, so setting changes show up without rebuilding this object.
 */
open class ThemingConfig(private val context: Context) {
    // Configured value wins; the bundled string resource is the fallback
    open val baseUrl: String
        get() = Settings.getStringNoDefault("CONFIG_theming_service_base_url") ?: context.getString(R.string.theming_service_base_url)
}
