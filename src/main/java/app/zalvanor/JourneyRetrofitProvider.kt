/*
 * Lazily builds one OkHttp client and one Retrofit instance per provider for the journey service.
 * The client takes app headers, certificate pinning, an authenticator and an access-token
 * interceptor, drawing on the AppInfoProvider and UserManager components. Retrofit wraps the
 * client with a Moshi converter.
 */
package app.zalvanor

import retrofit2.Retrofit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import session.UserManager
import discover.config.JourneyConfig
import app.extensions.getAppComponent2
import app.discover.data.ClientProvider
import http.interceptors.ApiClient
import okhttp3.OkHttpClient
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the HTTP client and Retrofit instance for the attendee journey service from the
 * configured base URL.
 */
class JourneyRetrofitProvider(private val product: ProductCore, config: JourneyConfig) : ClientProvider {
    /**
     * JourneyApi paths start with a slash, so Retrofit keeps only this URL's scheme, host and
     * port.
     */
    val configKey: String = config.baseUrl

    /**
     * Lazy so the user and app components are fetched only when the first request is made; the
     * header interceptor is added after the auth setup.
     */
    val apiService: OkHttpClient by lazy {
        // AppInfoHeaderInterceptor is added last, so among application interceptors it runs after
        // any that the ApiClient builder added.
        ApiClient.Builder()
            .withAppHeaders(product.getAppComponent2(AppInfoProvider::class))
            .withCertificatePinning()
            .withAuthenticator(
                product.getAppComponent2(UserManager::class)
            )
            .withAccessTokenInterceptor(
                product.getAppComponent2(UserManager::class)
            )
            .createClientBuilder()
            .addInterceptor(AppInfoHeaderInterceptor(product.getAppComponent2(AppInfoProvider::class)))
            .build()
    }

    /**
     * Lazy and reused; the base URL is fixed when the provider is created.
     */
    override val retrofitClient: Retrofit by lazy {
        // Built on first access and reused, sharing the one lazily built client.
        Retrofit.Builder()
            .client(apiService)
            .baseUrl(configKey)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }
}
