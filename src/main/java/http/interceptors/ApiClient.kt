/*
 * Wraps an OkHttpClient.Builder in a fluent builder whose with methods each register one piece of
 * request handling (cache, certificate pins, interceptors, authenticator) and return the same
 * Builder for chaining. OkHttp runs application interceptors in the order they are added, so the
 * order of these calls decides the order each request passes through them. build and
 * createClientBuilder both attach a dispatcher backed by the app's shared executor service.
 */
package http.interceptors

import android.content.Context
import app.api.ApiEndpoint
import app.network.http.SslPinningRegistry
import app.sync.AppExecutors
import com.pritelor.core.model.DebugSettings
import okhttp3.Cache
import okhttp3.CertificatePinner
import okhttp3.Dispatcher
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import session.UserManager
import java.io.File

object ApiClient {
    /**
     * Exposed as a static field for Java callers; TokenAuthenticator uses it as the type of its
     * refresh body.
     */
    @JvmField
    val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    class Builder {
        private val builder: OkHttpClient.Builder

        // Java also gets a no-argument constructor that starts from a fresh OkHttpClient.Builder,
        // while passing a builder keeps whatever it already holds.
        @JvmOverloads
        constructor(builder: OkHttpClient.Builder = OkHttpClient.Builder()) {
            this.builder = builder
        }

        /** The setup every client gets: certificate pinning and the https upgrade. */
        fun withDefaults(): Builder = withCertificatePinning().withHttpsUpgrade()

        fun withHttpCache(context: Context): Builder {
            val cacheDir = File(context.cacheDir, "http_cache/")
            // 24 mb cache dir
            val cacheSize = 1024L * 1024 * 24
            // 1024 * 1024 * 24 = 25,165,824 bytes is the size limit of the disk cache in the
            // http_cache folder.
            val cache = Cache(cacheDir, cacheSize)
            builder.cache(cache)
            return this
        }

        @JvmOverloads
        fun withCertificatePinning(pinBuilder: CertificatePinner.Builder = CertificatePinner.Builder()): Builder {
            // With pinning disabled in debug settings, no pinner is set here.
            if (!DebugSettings.instance.isDisableSslPinning) {
                val registry = app.extensions.getAppComponent2(
                    app.extensions.getEventBaseApplication(),
                    SslPinningRegistry::class,
                )
                for (pin in registry.getPins()) {
                    // Each pin registers all of its SHA-256 hashes for its hostname, spread into
                    // the varargs parameter.
                    pinBuilder.add(pin.hostname, *pin.sha256Hashes)
                }

                builder.certificatePinner(pinBuilder.build())
            }
            return this
        }

        fun withRefreshTokenInterceptor(
            userManager: UserManager,
            appInfoProvider: com.pritelor.core.model.AppInfoProvider,
            baseUrl: String = ApiEndpoint.getBaseUrl(),
            saveProfileCompat: app.sync.JsonResponseHandler = app.sync.JsonResponseHandler(),
        ): Builder {
            // The RefreshTokenInterceptor gets its own AccessTokenInterceptor to resend requests
            // after a 401, and this adds no AccessTokenInterceptor to the client chain.
            builder.addInterceptor(
                RefreshTokenInterceptor(
                    userManager,
                    appInfoProvider,
                    AccessTokenInterceptor(userManager),
                    baseUrl,
                    saveProfileCompat,
                ),
            )
            return this
        }

        fun withAccessTokenInterceptor(userManager: UserManager): Builder {
            builder.addInterceptor(AccessTokenInterceptor(userManager))
            return this
        }

        fun withAppHeaders(appInfoProvider: com.pritelor.core.model.AppInfoProvider, firstPartyOnly: Boolean = false): Builder {
            builder.addInterceptor(AppHeadersInterceptor(appInfoProvider, firstPartyOnly))
            return this
        }

        fun withHttpsUpgrade(): Builder {
            builder.addInterceptor(HttpsUpgradeInterceptor())
            return this
        }

        fun withAuthenticator(userManager: UserManager): Builder {
            builder.authenticator(TokenAuthenticator(userManager))
            return this
        }

        fun build(): OkHttpClient = createClientBuilder().build()

        // Returns the wrapped builder itself, not a copy, and each call attaches a new Dispatcher.
        fun createClientBuilder(): OkHttpClient.Builder = builder
            .dispatcher(Dispatcher(AppExecutors.getInstance().executorService))
    }
}
