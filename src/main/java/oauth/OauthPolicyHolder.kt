/*
 * Tracks the active sign-in policy: a stored preference overrides the configured b2cPolicy, and a
 * policy counts as set up only when both policy settings exist.
 */
package oauth

import app.sync.SyncPrefs

class OauthPolicyHolder() {

    private val config = OktaConfig()

    fun getOauthPolicy(): String {

        val createPolicy = config.b2cPolicy

        return SyncPrefs.getPreference("oauth_policy", createPolicy ?: "") as String

    }

    fun isPolicyConfigured(): Boolean {
        return config.b2cPolicy != null && config.b2cForgotPasswordPolicy != null
    }

    fun setOauthPolicy(policy: String?) {
        SyncPrefs.setUserData("oauth_policy", policy)
    }

    companion object
}
