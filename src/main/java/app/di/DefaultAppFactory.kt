/*
 * Builds the beacon components from a product and an authenticator. The HTTP client (with
 * access-token and app-header interceptors), the base URL and the login email client are lazy, so
 * they are created once per factory and then shared. Every delegate returned by createSync reuses
 * that same email client. createStore, createApi and createAuth build a new object on each call.
 */
package app.di

import app.api.ApiEndpoint
import app.auth.Authenticator
import app.beacon.BeaconApi
import app.beacon.BeaconApiImpl
import app.beacon.BeaconAuth
import app.beacon.BeaconAuthImpl
import app.beacon.BeaconDelegate
import app.beacon.BeaconDelegateManager
import app.beacon.BeaconDelegateManagerImpl
import app.beacon.LoginBeaconDelegate
import app.extensions.getAppComponent
import app.login.LoginConfig
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import email.login.LoginEmailClient
import http.interceptors.ApiClient
import okhttp3.OkHttpClient
import session.UserManager

class DefaultAppFactory(
    private val product: ProductCore,
    private val authenticator: Authenticator
) : AppFactory {

    /**
     * This is reached only through client, so the UserManager and AppInfoProvider lookups wait
     * until the first createSync call. Lazy is synchronized by default, so concurrent first calls
     * still produce a single instance.
     */
    private val component: OkHttpClient by lazy {
        ApiClient.Builder()
            .withAccessTokenInterceptor(product.getAppComponent(UserManager::class.java))
            .withAppHeaders(product.getAppComponent(AppInfoProvider::class.java))
            .build()
    }
    private val baseUrl: String by lazy { ApiEndpoint.getBaseUrl() }

    private val client: LoginEmailClient by lazy {
        LoginEmailClient(component, baseUrl)
    }

    override fun createStore(): BeaconDelegateManager {
        return BeaconDelegateManagerImpl()
    }

    /**
     * Unlike createSync, each call creates a new LoginConfig and looks up AppInfoProvider again.
     */
    override fun createApi(): BeaconApi {
        return BeaconApiImpl(
            LoginConfig(),
            product.getAppComponent(AppInfoProvider::class)
        )
    }

    override fun createSync(): BeaconDelegate {
        return LoginBeaconDelegate(client)
    }

    override fun createAuth(): BeaconAuth {
        return BeaconAuthImpl(authenticator)
    }
}
