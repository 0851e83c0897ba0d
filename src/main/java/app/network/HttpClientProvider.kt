/*
 * Assembles OkHttp clients for API calls from a base builder. Each client gets app headers,
 * certificate pinning and a cluster-group interceptor, then the proxy-response interceptor unless
 * disabled, and finally the network-error interceptor. Dependencies default to components fetched
 * from ProductCore. Calling withoutProxy before reading build leaves the proxy interceptor out of
 * every later client from this instance.
 */
package app.network

import app.extensions.getAppComponent2
import app.multievent.di.MultiEventComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import http.interceptors.ApiClient
import session.UserManager
import okhttp3.OkHttpClient

class HttpClientProvider (
	private val builder : OkHttpClient.Builder = OkHttpClient.Builder(),
	private val appInfoProvider : AppInfoProvider = ProductCore.getInstance().getAppComponent2(AppInfoProvider::class),
	private val userManager : UserManager = ProductCore.getInstance().getAppComponent2(
		UserManager::class,
	),
	private val megComponent : MultiEventComponent = ProductCore.getInstance().getAppComponent2(
		MultiEventComponent::class,
	),
){
	/**
	 * Only withoutProxy clears this, and nothing sets it back, so once false it stays false for
	 * this instance.
	 */
	private var proxyEnabled = true

	/**
	 * Builds a new client on each read from a copy of the underlying OkHttpClient.Builder, so
	 * interceptors do not accumulate on it across reads.
	 */
	val build :OkHttpClient
		get() {
			val clientBuilder = ApiClient.Builder(builder.build().newBuilder())
				.withAppHeaders(appInfoProvider)
				.withCertificatePinning()
				.createClientBuilder()
				.addInterceptor(ClusterGroupInterceptor(appInfoProvider, userManager, megComponent))

			clientBuilder.apply {

				// Added before the error interceptor, so it runs outside it and sees the synthetic
				// responses that interceptor produces for network exceptions, turning them into
				// ProxyHttpErrorException.
				if (proxyEnabled) {
					clientBuilder.addInterceptor(ProxyResponseInterceptor())
				}
				// Added last, so it is the innermost of these application interceptors and catches
				// exceptions from the network before earlier interceptors see them.
				clientBuilder.addInterceptor(NetworkErrorInterceptor())
			}

			return clientBuilder.build ()
		}

	fun withoutProxy () : HttpClientProvider {
		proxyEnabled = false

		return this
	}
}
