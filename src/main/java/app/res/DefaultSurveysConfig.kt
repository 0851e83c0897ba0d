/*
 * Reads survey settings from Settings. The base URL falls back to a bundled string resource when
 * no setting is stored, and sync is enabled when its setting is absent.
 */
package app.res

import android.content.Context
import app.resources.Settings.getBoolean
import app.resources.Settings.getStringNoDefault

/**
 * App config impl for Surveys
 */
open class DefaultSurveysConfig(private val context: Context) : SurveysConfig {
  override fun getBaseUrl(): String = getStringNoDefault("CONFIG_surveys_base_url")
    ?: context.getString(R.string.surveys_base_url)

  override fun getSyncEnabled(): Boolean = getBoolean("CONFIG_surveys_sync_enabled", true)
}
