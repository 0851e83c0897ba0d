/*
 * Fetches image data for the current app through Retrofit on an OkHttp client that has a small
 * disk cache and a request interceptor that sets a configured max-age. get() reads app info,
 * checks the cluster group and event code, and emits a single result. fetch labels a successful
 * body Cached or Network from the raw OkHttp cache response. The cache, client and Retrofit are
 * built lazily on first use, so the passed builder is only changed at that point.
 */
package today.image

import android.content.Context
import app.today2.ServiceConfig
import app.util.Logger
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import com.pritelor.core.model.AppInfoProvider
import http.interceptors.ApiClient
import java.io.File
import java.io.IOException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response as OkHttpResponse
import app.extensions.getAppComponent
import com.pritelor.core.model.ProductCore
import session.UserManager

class TodayImageStore(
    context: Context,
    private val todayConfig: ServiceConfig,
    private val appInfoProvider: AppInfoProvider,
    okHttpClientBuilder: OkHttpClient.Builder = ApiClient.Builder()
        .withAppHeaders(appInfoProvider)
        .withAccessTokenInterceptor(ProductCore.getInstance().getAppComponent(UserManager::class.java))
        .createClientBuilder()
) : ImageStore {
    /**
     * 1024 * 1024 bytes is 1 MiB, stored under "today_cache" in the app cache directory.
     */
    private val cache: Cache by lazy {
        Cache(File(context.cacheDir, "today_cache/"), 1024 * 1024)
    }

    private val httpClient: OkHttpClient by lazy {
        okHttpClientBuilder
            .cache(cache)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): OkHttpResponse {
                    // cacheDuration splits into an amount and a TimeUnit. Setting max-age on the
                    // request lets a cached response up to that age be served without the network.
                    val (maxAge, unit) = todayConfig.cacheDuration
                    val cacheControl = CacheControl.Builder()
                        .maxAge(maxAge, unit)
                        .build()

                    val builder = chain.request()
                        .newBuilder()
                        .cacheControl(cacheControl)

                    var response = chain.proceed(builder.build())

                    // Nothing usable from the network or the cache: ask again without the cache
                    if (!response.isSuccessful && response.cacheResponse == null) {
                        val newBuilder = chain.request()
                            .newBuilder()
                            .cacheControl(CacheControl.Builder().noCache().build())

                        // Closing the first response releases its body and connection before the
                        // second request is made.
                        response.close()
                        // noCache makes OkHttp check with the server before it uses any stored
                        // copy.
                        response = chain.proceed(newBuilder.build())
                    }

                    return response
                }
            }).build()
    }

    /**
     * The base URL comes from the config, and bodies are parsed with Gson.
     */
    private val api: Retrofit by lazy {
        Retrofit.Builder()
            .client(httpClient)
            .baseUrl(todayConfig.serviceClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    override fun get(): Flow<ImageStore.Result> {
        // The flow is cold, so each collection repeats the lookup and the request. An exception
        // other than IOException or HttpException escapes to the collector without emitting.
        return flow {
            try {
                val appInfo = appInfoProvider.buildAppInfo()
                val appCode = appInfo.appCode

                // A null or empty cluster group emits Error and ends without a request.
                val clusterGroup = appInfo.clusterGroup?.takeIf { it.isNotEmpty() }
                if (clusterGroup == null) {
                    emit(ImageStore.Result.Error(IllegalStateException("No cluster group found.")))
                    return@flow
                }

                val eventCode = appInfo.eventCode?.takeIf { it.isNotEmpty() }
                if (eventCode == null) {
                    emit(ImageStore.Result.Error(IllegalStateException("No event code found.")))
                    return@flow
                }

                emit(fetch(clusterGroup, appCode, eventCode))
            } catch (ioException: IOException) {
                // Network failures thrown by the suspend call land here and are logged before the
                // Error is emitted.
                Logger.logError("EventbaseTodayImageService", "Error when retrieving image data", ioException)
                emit(ImageStore.Result.Error(ioException))
            } catch (httpException: HttpException) {
                Logger.logError("EventbaseTodayImageService", "Error when retrieving image data", httpException)
                emit(ImageStore.Result.Error(httpException))
            }
        }
    }

    private suspend fun fetch(cluster: String, appCode: String, eventCode: String): ImageStore.Result {
        // A new TodayImageApi proxy is created from the lazily built Retrofit on every call.
        val response = api.create(TodayImageApi::class.java).fetchTodayImage(cluster, appCode, eventCode)
        val body = response.body()
        val data = body?.data
        // A success with a null body or null data falls through to the Error below.
        if (response.isSuccessful && data != null) {
            val cacheResponse = response.raw().cacheResponse
            // A cache part whose code is 200 gives Cached. No cache part, or a cache part coded
            // 304, gives Network.
            return if (cacheResponse != null && cacheResponse.code != 304) {
                ImageStore.Result.Cached(data)
            } else {
                ImageStore.Result.Network(data)
            }
        }

        // The HttpException carries the response code. This includes 2xx responses that had no
        // data.
        return ImageStore.Result.Error(HttpException(response))
    }


    companion object
}
