package oauth

import com.github.scribejava.core.builder.ServiceBuilder
import java.util.UUID

class OAuthRequestConfig(settings: OAuthSettings) : ServiceBuilder(settings.clientId) {
    init {
        // Only non-blank optional values are set, so an empty string in settings acts the same as
        // unset.
        settings.clientSecret?.takeIf { it.isNotBlank() }?.run {
            apiSecret(this)
        }
        settings.redirectUri?.takeIf { it.isNotBlank() }?.run {
            callback(this)
        }
        settings.scope?.takeIf { it.isNotBlank() }?.run {
            defaultScope(this)
        }
        settings.responseType?.takeIf { it.isNotBlank() }?.run {
            responseType(this)
        }
        // A fresh random UUID on each construction, so no two configs share one.
        g(UUID.randomUUID().toString())
    }
}
