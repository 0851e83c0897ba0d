/*
 * Fetches a cluster guide over HTTP and flattens it into a list of EventDTO objects. fetchEvents
 * runs the blocking call built by fetchClusterCall and buildGuideUrl inside suspendCoroutine. It
 * then passes the body to buildClusterCallResponse, which parses it with the shared Moshi adapter.
 * buildEventList clears CachePrefs, stores the cluster group and upgrade links on appInfoProvider,
 * and maps each guide section through buildEvent.
 */
package app.event

import app.content.CachePrefs
import com.pritelor.core.http.json.ExtraAdapter
import com.pritelor.core.http.json.ZoneIdJsonAdapter
import com.pritelor.core.http.json.ZonedDateTimeJsonAdapter
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.multievent.data.ClusterEvent
import com.pritelor.multievent.data.ClusterGuide
import com.pritelor.multievent.data.ClusterGuideJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import http.interceptors.ApiClient
import app.api.ApiEndpoint
import java.io.IOException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.HttpUrl.Companion.toHttpUrl
import app.network.http.UriSanitizer
import app.util.Logger
import org.json.JSONException

/**
 * JvmOverloads lets Java callers omit the trailing defaults; the default client carries app
 * headers from the same appInfoProvider that buildEventList later updates.
 */
internal open class DefaultEventApi @JvmOverloads constructor(
    private val appInfoProvider: AppInfoProvider,
    private val baseUrl: String = ApiEndpoint.getBaseUrl(),
    private val okHttpClient: OkHttpClient = ApiClient.Builder().withDefaults().withAppHeaders(appInfoProvider).build()
) : EventApi {

    private val moshi = Moshi.Builder()
        .add(ZonedDateTimeJsonAdapter())
        .add(ZoneIdJsonAdapter())
        .add(ExtraAdapter())
        .build()

    /**
     * nullSafe makes a JSON null body parse to null instead of failing; buildClusterCallResponse
     * then turns that null into IllegalStateException.
     */
    private val clusterGuideAdapter = ClusterGuideJsonAdapter(moshi).nullSafe()

    /**
     * Resumes with events only for a successful status with a non-empty body, otherwise with a
     * Throwable carrying the status message. An IOException resumes as that exception, while other
     * exceptions thrown in the block propagate to the caller directly.
     */
    @Throws(Exception::class)
    override suspend fun fetchEvents(clusterId: String): List<EventDTO> = suspendCoroutine { continuation ->
        try {
            fetchClusterCall(clusterId).use { response ->
                val responseString = response.body?.string()
                if (response.isSuccessful && !responseString.isNullOrEmpty()) {
                    continuation.resume(buildClusterCallResponse(clusterGuideAdapter, responseString))
                } else {
                    continuation.resumeWithException(Throwable(response.message))
                }
            }
        } catch (e: IOException) {
            continuation.resumeWithException(e)
        }
    }

    /**
     * Executes synchronously on the calling thread; the returned response must be closed by the
     * caller, as fetchEvents does with use.
     */
    @Throws(IOException::class)
    private fun fetchClusterCall(clusterId: String): Response {
        val request = Request.Builder()
            .url(buildGuideUrl(clusterId))
            .build()

        return okHttpClient.newCall(request).execute().also { response ->
            Logger.debug(TAG, "Called " + with(UriSanitizer) { response.request.url.sanitizeUrl() })
        }
    }

    /**
     * For example, a zh_HK default locale and cluster id abc give
     * lang=zhhant&cid=abc&legacy=0&method=pid_featured_category_json, while en_US gives lang=en;
     * toHttpUrl throws IllegalArgumentException for an invalid baseUrl.
     */
    private fun buildGuideUrl(clusterId: String): HttpUrl {
        // Chinese locales map to script-specific language codes
        val defaultLocale = Locale.getDefault()
        val locale = when (defaultLocale.toString()) {
            "zh_CN" -> "zhhans"
            "zh_TW", "zh_HK" -> "zhhant"
            else -> defaultLocale.language
        }


        return baseUrl.toHttpUrl().newBuilder()
                .addPathSegments("v1/admin/info/cluster/guides/")
                .addQueryParameter("lang", locale)
                .addQueryParameter("cid", clusterId)
                .addQueryParameter("legacy", "0")
                .addQueryParameter("method", "pid_featured_category_json")
            .build()
    }

    /**
     * A JSONException is logged and replaced by an empty guide, giving an empty event list; a null
     * parse result throws instead.
     */
    private fun buildClusterCallResponse(responseAdapter: JsonAdapter<ClusterGuide?>,
                                         responseBody: String): List<EventDTO> {
        val clusterGuide = try {
            responseAdapter.fromJson(responseBody)
        } catch (e: JSONException) {
            Logger.error(TAG, "An error occurred parsing the cluster call. Best to check the response.")
            ClusterGuide(emptyList(), emptyList(), emptyList(), emptyMap(), emptyMap())
        } ?: throw IllegalStateException("No valid cluster call was returned")
        return buildEventList(clusterGuide)
    }

    /**
     * CachePrefs is cleared for every parsed guide, even an empty one, before any values are
     * stored; a missing key below passes null to its setter.
     */
    private fun buildEventList(clusterGuide: ClusterGuide): List<EventDTO> {
        CachePrefs.getInstance().clear()

        // store the cluster group and the upgrade links from the guide
        val bizInfo = clusterGuide.bizInfo
        val appLinks = clusterGuide.appLinks
        appInfoProvider.setClusterGroup(
            bizInfo["cluster_group"]?.toString()
        )
        appInfoProvider.setPlaystoreUpgradeUrl(
            appLinks["url_android"]?.toString()
        )
        appInfoProvider.setAppstoreUpgradeUrl(
            appLinks["url_iphone"]?.toString()
        )

        // Order is fixed: app events, then plain events, then multi-event apps, so sections of 2,
        // 3 and 1 give 6 entries with the multi-event app last.
        return clusterGuide.appEvents.map { buildEvent(it, true, false) } +
                clusterGuide.events.map { buildEvent(it, false, false) } +
                clusterGuide.multiEventApps.map { buildEvent(it, false, true) }

    }

    /**
     * Only isMultiEventApp fills cloudEventDomain and the subdomain set; other entries get null
     * and an empty set.
     */
    private fun buildEvent(clusterEvent: ClusterEvent, isAppEvent: Boolean, isMultiEventApp: Boolean): EventDTO {
        // A HashSet drops duplicates, so a domain also listed among the subdomains appears once.
        val cloudEventSubdomains = HashSet<String>()
        if (isMultiEventApp) {
            if (clusterEvent.cloudEventDomain.isNullOrEmpty().not()) {
                cloudEventSubdomains.add(clusterEvent.cloudEventDomain)
            }
            if (clusterEvent.cloudEventSubdomains != null) {
                cloudEventSubdomains.addAll(clusterEvent.cloudEventSubdomains.filter {
                    !it.isEmpty()
                })
            }
        }

        // Integer flags become booleans by any non-zero value, so sponsor 2 maps to true and 0 to
        // false; liveURL is always null here.
        return EventDTO(
            name = clusterEvent.name,
            mobileAPI = clusterEvent.mobileApi,
            accountName = clusterEvent.startDate,
            contextApi = clusterEvent.endDate,
            clusterGroupHash = clusterEvent.timeZone,
            email = clusterEvent.email,
            pcode = clusterEvent.pcode,
            logo = clusterEvent.latitude,
            bannerImage = clusterEvent.longitude,
            accountId = clusterEvent.accountId,
            featured = clusterEvent.featured,
            clusterId = clusterEvent.clusterId,
            guideId = clusterEvent.guideId,
            d = clusterEvent.description,
            lowercaseCode = clusterEvent.lowercaseCode,
            sponsor = clusterEvent.sponsor != 0,
            eventCode = clusterEvent.eventCode,
            showApp = clusterEvent.showApp,
            updatedAt = clusterEvent.updatedAt,
            abbr = clusterEvent.abbr,
            clusterExtraUrl = clusterEvent.extra?.urlPlaceHolder,
            appURLScheme = clusterEvent.extra?.appUrlScheme,
            showFeatureRequest = clusterEvent.showFeatureRequest != 0,
            tixrDomain = clusterEvent.extra?.tixrDomain,
            isMultiEvent = clusterEvent.multiEvent != 0,
            liveURL = null,
            appEvent = isAppEvent,
            cloudEventDomain = if (isMultiEventApp) clusterEvent.cloudEventDomain else null,
            cloudEventSubdomains = cloudEventSubdomains,
            tapfamilyPcode = clusterEvent.familyPcode,
            configJson = clusterEvent.extra?.payload
        )
    }

    companion object {
        private const val TAG = "DefaultEventApi"
    }
}
