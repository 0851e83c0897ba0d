package proxy.auth

import android.util.Log
import app.resources.Settings
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

open class AuthSourceHelper {

    protected companion object {
        // Setting key for auth source
        const val AUTH_SOURCE_KEY = "auth_source"

        // Constants for authentication source types
        const val AUTH_PROXY = "proxy"

        private const val TAG = "ProxyAuthSourceHelper"
    }

    /**
     * Retrieves the authentication source from event settings.
     *
     * The auth source setting is either:
     * - A plain string value (e.g., "proxy")
     * - A JSON object with a "type" field (e.g., {"type":"proxy"})
     *
     * @return The authentication source type (e.g., "proxy"), defaults to [getDefaultAuthSource] if not found
     */
    open fun getAuthSource(): String {
        // A missing setting falls back to the default without trying to parse anything.
        val raw = Settings.getStringNoDefault(AUTH_SOURCE_KEY)
            ?: return getDefaultAuthSource()

        return try {
            // JSONTokener reads a bare word such as proxy as a String, so plain and JSON object
            // forms both parse here.
            when (val value = JSONTokener(raw).nextValue()) {
                is JSONObject -> value.optString("type", getDefaultAuthSource())
                is String -> value
                else -> getDefaultAuthSource()
            }
        } catch (e: JSONException) {
            // Malformed JSON is only logged at debug level and then treated as the default source.
            Log.d(TAG, "getAuthSource: JSONException: ${e.message}")
            getDefaultAuthSource()
        }
    }

    /**
     * The auth source used when the setting is missing, malformed or has no "type".
     */
    protected open fun getDefaultAuthSource(): String = "eventbase"

    /**
     * Checks if the current auth source is "proxy".
     * @return true if the auth source is "proxy", false otherwise
     */
    open fun isProxyAuth(): Boolean = getAuthSource() == AUTH_PROXY
}
