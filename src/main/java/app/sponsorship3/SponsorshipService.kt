/*
 * Loads sponsorship data on demand. load reads the cluster, app code and event code, builds a
 * Retrofit API on the configured base URL, fetches the promo response and passes its data to
 * transformResponse. A missing identifier, a malformed base URL, an IOException or HttpException
 * from the fetch, or an IllegalArgumentException while transforming is logged and yields null. The
 * OkHttp client and Gson instance are created once per service and shared by every load call. Each
 * result carries an expiry one hour after it was built.
 */
package app.sponsorship3

import app.lookup.SuspendingProvider
import app.util.Logger
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipResponse
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import http.interceptors.ApiClient
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sponsorship.config.SponsorshipConfig2
import sponsorship5.SponsorshipData

open class SponsorshipService(
    private val appInfoProvider: AppInfoProvider,
    private val config: SponsorshipConfig2
) : SuspendingProvider<SponsorshipData?> {
    /**
     * Added to the current time to compute expiresAt; one hour is 3,600,000 ms.
     */
    private val cacheMillis: Long = TimeUnit.HOURS.toMillis(1L)
    /**
     * Built once at construction with app headers and an HTTP cache that uses the context from
     * Controller.getAppContext, then reused for every request.
     */
    private val httpClient: OkHttpClient = ApiClient.Builder().withAppHeaders(appInfoProvider)
        .withHttpCache(com.selbero.azimov.Controller.getAppContext()).build()
    /**
     * Maps camelCase field names to snake_case JSON keys, for example altTextColor to
     * alt_text_color, for fields without an explicit serialized name.
     */
    private val gson: Gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * Load data from this source.
     * May suspend and be long-running.
     */
    override suspend fun load(): SponsorshipData? {
        val appInfo = appInfoProvider.buildAppInfo()
        val cluster = appInfo.clusterGroup
        val appCode = appInfo.appCode
        val eventCode = appInfoProvider.getDefaultEventCode()
        // appCode is not checked here; only a null or empty cluster or event code stops the load.
        if (cluster.isNullOrEmpty() || eventCode.isNullOrEmpty()) {
            Logger.error(TAG, "Error when retrieving sponsorship data: No cluster or eventCode found.")
            return null
        }

        // toHttpUrl throws IllegalArgumentException for a malformed base URL, which ends the load
        // with null.
        val baseUrl = try {
             config.baseUrl.toHttpUrl()
        } catch (e: IllegalArgumentException) {
            Logger.logError(TAG, "Error, invalid base url", e)
            return null
        }

        // The Retrofit instance is rebuilt on every load, so each call reads config.baseUrl again
        // while reusing the shared client and Gson.
        val api = Retrofit.Builder()
            .client(httpClient)
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(SponsorshipApi::class.java)
        // Stays null when the fetch throws IOException or HttpException, which then makes load
        // return null.
        var data: EventbaseSponsorshipResponse? = null
        try {
            data = api.fetchSponsorship(cluster, appCode, eventCode)
        } catch (e: IOException) {
            Logger.logError(TAG, "Error when retrieving sponsorship data", e)
        } catch (e: HttpException) {
            Logger.logError(TAG, "Error when retrieving sponsorship data", e)
        }
        // A null response or null data field also returns null, without calling transformResponse.
        return data?.data?.let { transformResponse(it) }
    }

    /**
     * Open so subclasses can map the response differently; it copies the configuration and every
     * asset with its images into SponsorshipData and stamps an expiry.
     */
    protected open fun transformResponse(data: EventbaseSponsorshipResponse.Data): SponsorshipData? {
        var result: SponsorshipData? = null
        // Only IllegalArgumentException is caught here; when it is, result stays null and is
        // returned.
        try {
            val config = SponsorshipData.Config(data.configuration.displayInterval)
            val assets: MutableList<SponsorshipData.Asset> = mutableListOf()
            data.assets.forEach {
                var images: MutableList<SponsorshipData.Asset.Image> =
                    mutableListOf()
                it.images.forEach {
                    images.add(
                        SponsorshipData.Asset.Image(
                            it.url,
                            it.width,
                            it.height
                        )
                    )
                }
                // A null link becomes an empty string; the images, alt text, alt text colour and
                // colour pass through unchanged.
                assets.add(
                    SponsorshipData.Asset(
                        images,
                        it.altText,
                        it.altTextColor,
                        it.link ?: "",
                        it.color
                    )
                )
            }
            // The expiry is the wall-clock time of the transform plus one hour; for example, a
            // transform at 1,000,000 ms gives 4,600,000 ms.
            val expiresAt = System.currentTimeMillis() + cacheMillis
            result = SponsorshipData(config, assets, expiresAt)
        } catch (e: IllegalArgumentException) {
            Logger.logError(TAG, "Error when transforming sponsorship service response", e)
        }
        return result
    }

    companion object {
        /**
         * Log tag used for every error this service reports.
         */
        private const val TAG = "EventbaseSponsorshipService"
    }
}
