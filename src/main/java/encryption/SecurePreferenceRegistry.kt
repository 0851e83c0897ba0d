/*
 * Hands out encrypted preference stores: one global store plus one per event code, cached in a
 * map, each backed by its own named preference file.
 */
package encryption

import android.content.Context
import app.adapter.PreferenceStore
import app.component.AppComponent

class SecurePreferenceRegistry(private val context: Context): AppComponent {
  private val prefsByEvent = mutableMapOf<String, SecurePreferences>()
  private val globalPrefs = SecurePreferences(context, "com.pritelor.core.preferences.global")

  override fun initialize() {
  }

  fun getGlobalPrefs(): PreferenceStore = globalPrefs

  fun getPrefs(eventCode: String): PreferenceStore {
    return prefsByEvent.getOrPut(eventCode) { SecurePreferences(context, "com.pritelor.core.preferences.$eventCode") }
  }

  fun clearEventPrefs(eventCode: String) {
    // Wipes data only for a cached store; an event code never fetched through getPrefs on this
    // instance is left untouched.
    prefsByEvent.remove(eventCode)?.clear()
  }

  companion object
}
