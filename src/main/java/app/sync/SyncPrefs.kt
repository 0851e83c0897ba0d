/*
 * Reads and writes app settings and signed-in user data, routing each key to one of three stores.
 * Listed sync keys go to a secure per-profile store; other keys go to a per-profile store in
 * multi-profile or multi-external-account configurations, or else to the global preferences. The
 * profile is the current app info's event code, and with no event code everything goes to the
 * global store. User data lives as one JSON object under Sync_user_data, edited by reading,
 * changing and writing it back. clearSyncData wipes stores while carrying the intro-seen and
 * terms-accepted flags across the wipe.
 */
package app.sync

import android.content.Context
import android.text.TextUtils
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.selbero.azimov.Controller
import app.adapter.PreferenceStore
import app.content.PreferenceStore as Prefs
import app.content.GlobalPrefs as PrefsGlobal
import encryption.SecurePreferenceRegistry
import org.json.JSONException
import org.json.JSONObject
import app.config2.AppConfig
import app.util.Logger
import app.extensions.getAppComponent
import kotlin.reflect.KClass
import terms.TermsOfServiceConfig

open class SyncPrefs {

    companion object {
        /**
         * Keys in this list go to the secure store, but only while a profile id exists. Any other
         * key, including Sync_user_permissions and Sync_token, follows the non-secure routing.
         */
        private val syncKeys: List<String> = listOf(
            "external_username",
            "external_password",
            "external_user_first_name",
            "external_user_last_name",
            "external_user_profile_email",
            "external_user_id",
            "external_token",
            "Sync_username",
            "Sync_password",
            "Sync_user_data",
            "Sync_user_full_data",
            "oauth_access_token",
            "oauth_access_token_expires",
            "oauth_id_token",
            "oauth_id_token_expires",
            "oauth_refresh_token"
        )

        private fun getCurrentProfileId(): String {
            // Returns an empty string when the core, its app info component or the event code is
            // null, and the routing treats that as no profile.
            return ProductCore.getInstance()
                ?.getAppComponent(AppInfoProvider::class.java)
                ?.buildAppInfo()
                ?.eventCode ?: ""
        }

        // Sync keys go to the secure per-profile store; other keys go to the per-profile
        // store for multi-profile apps, otherwise to the global preferences.
        private fun getPreferencesFor(key: String?): PreferenceStore {
            val preferences: PreferenceStore
            val context: Context = Controller.getAppContext()
            val eventId = getCurrentProfileId()
            // The checks run in order, so a sync key with a profile always wins. For example,
            // oauth_refresh_token with profile id E1 goes to the secure store, but with no profile
            // id it falls through to the global store.
            if (key != null && syncKeys.contains(key) && eventId.length > 0) {
                val registry: SecurePreferenceRegistry = SecurePreferenceRegistry(context)
                preferences = registry.getPrefs(eventId)
            } else if (eventId.length > 0 &&
                (AppConfig.isAttendeeMultiProfile() || AppConfig.isAttendeeMultiExternalAccount())
            ) {
                preferences = Prefs.getInstance(context, eventId)
            } else {
                preferences = PrefsGlobal.getInstance()
            }
            return preferences
        }

        @JvmStatic
        fun hasPreference(key: String): Boolean =
            getPreferencesFor(key).contains(key)

        /**
         * Passing null skips the sync-key branch, so this never returns the secure store.
         */
        fun getPreferences(): PreferenceStore = getPreferencesFor(null)

        @JvmStatic
        fun removePreference(key: String) {
            getPreferencesFor(key).remove(key)
        }

        @JvmStatic
        fun getUserPermissions(): List<String> {
            val permissionJSON = getPreferences().getString(
                "Sync_user_permissions",
                "{}"
            )
            // A literal "[]" returns an empty list at once. Any other JSON array makes JSONObject
            // throw, which is logged and also ends in an empty list.
            if (permissionJSON != null && !TextUtils.equals(permissionJSON, "[]")) {
                try {
                    val authPerms = JSONObject(permissionJSON)
                    val perms: MutableList<String> = ArrayList(authPerms.length())
                    val iter = authPerms.keys()
                    while (iter.hasNext()) {
                        val perm = iter.next()
                        // Only keys whose value reads as the integer 1 are kept; for example,
                        // {"edit":1,"view":0} gives [edit].
                        if (authPerms.optInt(perm) == 1) {
                            perms.add(perm)
                        }
                    }
                    return perms
                } catch (ex: JSONException) {
                    Logger.logDebug(
                        "Sync",
                        "Error parsing auth permission",
                        ex
                    )
                }
            }
            return emptyList()
        }

        @JvmStatic
        fun storeUserDataJson(userDataJson: String?) {
            getPreferencesFor(userDataJson).putString("Sync_user_data", userDataJson)
        }

        @JvmStatic
        fun clearSyncData() {
            removePreference("Sync_token")
            // The intro-seen flag is read before clearAll2 and written back after it, so its value
            // survives whatever clearAll2 removes.
            val isIntroSeen = getPreference(
                "PREF_had_seen_intro_screen",
                false
            ) as Boolean
            Prefs.clearAll2()
            putPreference("PREF_had_seen_intro_screen", isIntroSeen)
            // Each removal is routed by its key. Listed sync keys are removed from the secure
            // store when a profile exists, and the rest from the profile or global store.
            removePreference("external_username")
            removePreference("external_password")
            removePreference("external_user_id")
            removePreference("external_token")
            removePreference("external_user_profile_email")
            removePreference("external_user_profile_name")
            removePreference("external_user_picture_url")
            removePreference("external_user_picture_big_url")

            // Remove the hybrid "at home" flag.
            removePreference("pref_hybrid_at_home")

            val appInfoProvider = ProductCore.getInstance().getAppComponent(
                AppInfoProvider::class.java
            )
            val appInfo = appInfoProvider.buildAppInfo()
            val eventDTO = appInfo.event
            // If the event has terms of service, their acceptance is kept across the reset
            // of the global preferences.
            if (eventDTO != null && TermsOfServiceConfig().isTosEnabled()) {
                // The terms-accepted flag is read first, then the global store is cleared and
                // reset, and the flag is written back to the new instance. After that, the cluster
                // group taken from appInfo, which was built before the clear, is passed back to
                // the provider.
                val tosAccepted = PrefsGlobal.getInstance()
                    .getBoolean(
                        "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                        false
                    )
                PrefsGlobal.getInstance().clearAll()
                PrefsGlobal.reset()
                PrefsGlobal.getInstance()
                    .putBoolean(
                        "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED",
                        tosAccepted
                    )
                appInfoProvider.setClusterGroup(appInfo.clusterGroup)
            }
        }

        @JvmStatic
        fun getPreference(key: String, defaultValue: Any): Any {
            // The type read is chosen by the runtime class of defaultValue, so the default also
            // fixes the returned type; for example, getPreference(k, 0L) calls getLong. A default
            // of any other type, such as a Float, is returned unchanged without reading.
            val preferences: PreferenceStore = getPreferencesFor(key)
            var out: Any = defaultValue
            try {
                val clazz: KClass<out Any> = defaultValue::class
                if (clazz == Boolean::class) {
                    out = preferences.getBoolean(key, defaultValue as kotlin.Boolean)
                } else if (clazz == Int::class) {
                    out = preferences.getInt(key, defaultValue as kotlin.Int)
                } else if (clazz == Long::class) {
                    out = preferences.getLong(key, defaultValue as kotlin.Long)
                } else if (clazz == String::class) {
                    out = preferences.getString(key, defaultValue as String) as String
                }
            } catch (ce: TypeCastException) {
                Logger.logInfo(
                    "Sync", "Error casting value stored for " + key + " as type matching " +
                            defaultValue::class, ce
                )
            } catch (e: Exception) {
                // Any other exception from the store is logged and the default is returned.
                Logger.logInfo("Sync", "Error accessing value in preferences", e)
            }
            return out
        }

        @JvmStatic
        fun getUserData(key: String): String {
            val preferences: PreferenceStore = getPreferencesFor(key)
            // The Sync_user_data blob is read from whichever store the routing picks for key. A
            // missing key gives "" from optString; for example, {"city":"Oslo"} with key city
            // gives Oslo.
            val storedUserDataJson = preferences.getString("Sync_user_data", "{}") ?: "{}"
            var userData: String = ""
            try {
                val json = JSONObject(storedUserDataJson)
                userData = json.optString(key)
            } catch (e: JSONException) {
                // A blob that is not a JSON object is logged, and "" is returned.
                Logger.error(
                    "Sync",
                    "getUserData: Error parsing user data json"
                )
            }
            return userData
        }

        @JvmStatic
        fun putPreference(key: String, value: Any?) {
            // A null value is ignored rather than removing the key, so any stored value stays.
            if (value == null) {
                return
            }
            val preferences: PreferenceStore = getPreferencesFor(key)
            val clazz: KClass<out Any> = value::class
            // Only Boolean, Int, Long and String are stored; any other type, such as Double, is
            // logged and nothing is written.
            if (clazz == Boolean::class) {
                preferences.putBoolean(key, value as Boolean)
            } else if (clazz == Int::class) {
                preferences.putInt(key, value as Int)
            } else if (clazz == Long::class) {
                preferences.putLong(key, value as Long)
            } else if (clazz == String::class) {
                preferences.putString(key, value as String)
            } else {
                Logger.error(
                    "Sync",
                    "put(): value: " + value + " does not match any expected types"
                )
            }
        }

        @JvmStatic
        fun setUserData(key: String, value: String?) {
            val preferences: PreferenceStore = getPreferencesFor(key)
            val storedUserDataJson = preferences.getString("Sync_user_data", "{}") ?: "{}"
            try {
                val json = JSONObject(storedUserDataJson)
                // org.json removes the entry when value is null, so setUserData(k, null) deletes k
                // from the blob. Other keys in the blob are kept, since the whole parsed object is
                // written back.
                json.put(key, value)
                getPreferencesFor(key).putString("Sync_user_data", json.toString())
            } catch (e: JSONException) {
                Logger.error(
                    "Sync",
                    "setUserData: Error saving user data json"
                )
            }
        }

        @JvmStatic
        fun setUserFullData(userFullDataJson: String?) {
            // Sync_user_full_data is a sync key, so it goes to the secure store when a profile
            // exists. A null argument leaves the stored value as it was.
            putPreference("Sync_user_full_data", userFullDataJson)
        }
    }
}
