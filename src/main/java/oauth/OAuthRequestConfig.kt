package oauth

import com.github.scribejava.core.builder.ServiceBuilder
import com.github.scribejava.core.builder.api.DefaultApi20
import com.github.scribejava.core.oauth.OAuth20Service
import java.util.UUID
import java.util.WeakHashMap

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
    }

    // A fresh random UUID on each construction, so no two configs share one.
    private val state = UUID.randomUUID().toString()

    // The service keeps the state it was built with; its authorization URLs carry it.
    override fun build(api: DefaultApi20): OAuth20Service = super.build(api).also { states[it] = state }
}

private val states = WeakHashMap<OAuth20Service, String>()

/** The state that [OAuthRequestConfig] built this service with. */
val OAuth20Service.state: String? get() = states[this]
