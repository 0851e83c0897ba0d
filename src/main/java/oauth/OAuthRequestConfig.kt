package oauth

import java.util.UUID

class OAuthRequestConfig(settings: OAuthSettings) : zl.a_2(settings.clientId) {
    init {
        // Only non-blank optional values are set, so an empty string in settings acts the same as
        // unset.
        settings.clientSecret?.takeIf { it.isNotBlank() }?.run {
            b(this)
        }
        settings.redirectUri?.takeIf { it.isNotBlank() }?.run {
            d(this)
        }
        settings.scope?.takeIf { it.isNotBlank() }?.run {
            f(this)
        }
        settings.responseType?.takeIf { it.isNotBlank() }?.run {
            e(this)
        }
        // A fresh random UUID on each construction, so no two configs share one.
        g(UUID.randomUUID().toString())
    }
}
