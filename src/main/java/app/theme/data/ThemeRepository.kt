/*
 * Fetches a feature's theme from a remote service and flattens it into a map keyed by feature,
 * element id, type and property. fetchTheme checks the app info and makes the call through
 * Retrofit with Gson and RxJava2. It then hands each HTTP response to mapThemeResponse, which
 * yields a success, no emission or an error.
 */
package app.theme.data

import app.theme.ThemeServiceResponse
import app.theme.model.ThemeKey
import app.theme.service.ThemeService
import com.pritelor.core.model.AppInfoProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.net.HttpURLConnection

class ThemeRepository(
    okHttpClient: OkHttpClient, baseUrl: String,
    private val appInfoProvider: AppInfoProvider
) : ThemeDataSource {

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    override fun fetchTheme(feature: String, versionHash: String?): Observable<ThemeResult> {
        // buildAppInfo is called once per value. Cluster and event code must be non-empty, while
        // appCode is passed on unchecked.
        val cluster = appInfoProvider.buildAppInfo().clusterGroup
        val appCode = appInfoProvider.buildAppInfo().appCode
        val eCode = appInfoProvider.buildAppInfo().eventCode

        return if (!cluster.isNullOrEmpty() && !eCode.isNullOrEmpty()) {
            retrofit.create(ThemeService::class.java).get(cluster, appCode, eCode, feature, versionHash)
                .toObservable()
                .flatMap { response -> mapThemeResponse(feature, response) }
        } else {
            // No request is made here, and subscribers get the error at once.
            Observable.error(IllegalStateException("Missing cluster or event code."))
        }
    }

    private fun mapThemeResponse(
        feature: String,
        response: Response<ThemeServiceResponse>
    ): Observable<ThemeResult> = when (response.code()) {
        HttpURLConnection.HTTP_OK -> {

            // Later writes overwrite earlier ones, and a null body or data gives an empty map. For
            // example, id "header" of type "bar" with property "color" set to "red" becomes
            // ThemeKey(feature, "header", "bar", "color") mapped to "red".
            val map = mutableMapOf<ThemeKey, String>()

            response.body()
                ?.data
                ?.forEach { (id, attributes) ->
                    val type = attributes.type
                    attributes.properties.forEach { (property, value) ->
                        map[ThemeKey(feature, id, type, property)] = value
                    }
                }

            // A missing ETag header gives an empty version hash.
            val versionHash = response.headers()["ETag"] ?: ""
            Observable.just(ThemeResult.Success(map.toMap(), versionHash))
        }

        HttpURLConnection.HTTP_NOT_MODIFIED -> {

            // The stream completes without emitting, so no new result reaches subscribers.
            Observable.empty()
        }

        else -> {

            Observable.error(Throwable(response.errorBody().toString()))
        }
    }
}
