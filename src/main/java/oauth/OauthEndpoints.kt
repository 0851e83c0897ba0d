package oauth

import android.net.Uri

class OauthEndpoints(private val settings: OAuthSettings) : am.b_2() {
    private val baseUrl: String
        get() = settings.baseUrl

    private val policy = OauthPolicyHolder()

    /**
     * The policy path is appended encoded as-is to the base URL, e.g. base/policy.
     */
    private fun buildPolicyUrl(): String {
        val currentPolicy = policy.getOauthPolicy()
        return Uri.parse(settings.baseUrl).buildUpon()
            .appendEncodedPath(currentPolicy).toString()
    }

    override fun c(): String {
        // With a policy configured, the token path goes after the policy segment; otherwise right
        // after the base URL.
        val baseUri = if (policy.isPolicyConfigured()) {
            val policyUrl = buildPolicyUrl()
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return baseUri.appendEncodedPath(settings.tokenPath).toString()
    }

    override fun d(): cm.b_2<gm.a_2?> {
        // Policy setups parse tokens with TokenResponseParser; the others use yl.a_2.h().
        return if (policy.isPolicyConfigured()) {
            TokenResponseParser()
        } else {
            yl.a_2.h()
        }
    }

    override fun f(): String {
        val baseUri = if (policy.isPolicyConfigured()) {
            val policyUrl = buildPolicyUrl()
            Uri.parse(policyUrl).buildUpon()
        } else {
            Uri.parse(baseUrl).buildUpon()
        }
        return baseUri.appendEncodedPath(settings.authorizePath).toString()
    }

    override fun h(): im.a_2 {
        return im.b_2.b()
    }
}
