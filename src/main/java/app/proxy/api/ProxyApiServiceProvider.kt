/*
 * Builds the Retrofit clients and per-call credentials for the proxy API. One lazily created
 * OkHttpClient backs every Retrofit instance, built from HttpClientProvider.withoutProxy() when
 * sandbox is true. getProxyApi builds a fresh Retrofit on each call, while getRegistrationApi
 * reuses one RegistrationApiImpl made on first use. The open and protected open members let a
 * subclass replace the client, the Retrofit setup or the credentials.
 */
package app.proxy.api

import app.adapter.BooleanCallback
import app.config.AppConfig
import app.extensions.getAppComponent2
import app.network.HttpClientProvider
import app.sync.AttendeeSyncManager
import app.sync.SyncPrefs
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

open class ProxyApiServiceProvider(private val proxyConfig: AppConfig = AppConfig(), private val appInfoProvider: AppInfoProvider = ProductCore.getInstance().getAppComponent2(AppInfoProvider::class), private val sandbox: Boolean = false) {
    private val registrationApi: Lazy<RegistrationApi> = lazy {
        RegistrationApiImpl(createRetrofit())
    }
    private val httpClient: Lazy<OkHttpClient> = lazy {
        val httpClientProvider = HttpClientProvider()
        (if (sandbox) httpClientProvider.withoutProxy() else httpClientProvider).build
    }
    open fun getConfigInfo(): ProxyApiConfigInfo {
        val version = proxyConfig.version
        var eventCode = proxyConfig.eventCode
        // Only a null or empty configured code falls back: "" takes defaultEventCode, while "abc"
        // is used as is. A null default throws ProxyApiException.
        if (eventCode == null || eventCode.length <= 0) {
            eventCode = appInfoProvider.buildAppInfo().defaultEventCode
            if (eventCode == null) {
                throw ProxyApiException("eventCode is empty")
            }
        }
        // The SSO values are read from SyncPrefs on every call, so credentials stored between
        // calls are picked up.
        return ProxyApiConfigInfo(version, eventCode, this.externalUserId, this.externalToken)
    }

    protected open fun createRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(getHttpClient())
            .baseUrl(proxyConfig.baseUrl)
            .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().add(KotlinJsonAdapterFactory()).build()))
            .build()
    }

    // Blocks until the sync manager reports back, if a sync is possible.
    open fun refreshIfNeeded() {
        val attendeeSyncManager = AttendeeSyncManager.getInstance()
        if (attendeeSyncManager.canSync()) {
            // runBlocking holds the calling thread until onResult resumes the continuation; the
            // callback must fire exactly once, since a second resume throws IllegalStateException.
            // The Boolean it delivers is discarded.
            runBlocking {
                suspendCoroutine<Boolean> { continuation ->
                    attendeeSyncManager.notifyFalseIfNotNull(object : BooleanCallback {
                        override fun onResult(bool: Boolean) {
                            continuation.resume(bool)
                        }
                    }, true)
                }
            }
        }
    }

    open fun getProxyApi(): ProxyApi {
        return createRetrofit().create(ProxyApi::class.java)
    }

    open fun getRegistrationApi(): RegistrationApi {
        return registrationApi.value
    }

    protected open fun getHttpClient(): OkHttpClient {
        return httpClient.value
    }

    protected open val externalUserId: String
        get() {
            // The cast throws ClassCastException if this preference holds a non-String value.
            return SyncPrefs.getPreference("external_user_id", "") as String
        }

    protected open val externalToken: String
        get() {
            return SyncPrefs.getPreference("external_token", "") as String
        }

    open fun isAuthenticated(): Boolean {
        return AttendeeSyncManager.getInstance().hasSyncToken()
    }

    companion object
}
