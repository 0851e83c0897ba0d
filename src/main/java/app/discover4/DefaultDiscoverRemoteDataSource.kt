/*
 * Fetches one discover screen over HTTP and turns the outcome into a Result. fetchScreen reads the
 * app info and the stored etag for the screen, then sends the request through a lazily built
 * Retrofit client. A 304 response maps to Empty, other error statuses to a Failure parsed from the
 * error body, and a success to the screen converted into DTOs, with its new etag stored. Any
 * exception while sending or reading becomes a generic Failure that carries the exception.
 */
package app.discover4

import retrofit2.Retrofit
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiAction
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiContainer
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiError
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiImage
import com.pritelor.library.feature.discover.data.remote.api.DiscoverApiScreen
import com.squareup.moshi.Moshi
import discover.api.DiscoverApi
import discover.config.DiscoverConfig
import app.discover.data.EtagStore
import app.discover.data.PreferenceEtagStore
import app.discover.data.Result
import discover2.DiscoverActionDTO
import discover2.DiscoverContainerDTO
import discover2.DiscoverImageDTO
import discover2.DiscoverScreenDTO
import http.interceptors.ApiClient
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.converter.moshi.MoshiConverterFactory
import java.io.IOException

/**
 * By default the client builder adds app headers and certificate pinning from ApiClient. Passing
 * other arguments replaces the etag store and the client.
 */
class DefaultDiscoverRemoteDataSource(
    private val config: DiscoverConfig,
    private val appInfoProvider: AppInfoProvider,
    private val etagPersistence: EtagStore = PreferenceEtagStore(appInfoProvider),
    private val okHttpClientBuilder: OkHttpClient.Builder = ApiClient.Builder()
        .withAppHeaders(appInfoProvider)
        .withCertificatePinning()
        .createClientBuilder()
) : DiscoverRemoteDataSource {

    /**
     * The client and Retrofit are built on the first fetch, not at construction, and
     * config.serviceUrl is read only then.
     */
    private val httpClient by lazy { okHttpClientBuilder.build() }
    private val retrofit by lazy {
        Retrofit.Builder()
            .client(httpClient)
            .baseUrl(config.serviceUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    @Throws(IOException::class)
    private fun parseError(body: ResponseBody): Result.Failure {
        // A body that parses to JSON null gives a generic title. Malformed JSON throws, and
        // fetchScreen turns that into unexpectedError.
        val e: DiscoverApiError? =
            Moshi.Builder().build().adapter(DiscoverApiError::class.java).fromJson(body.source())
        return when(e) {
            null -> Result.Failure(
                title = "An unexpected error occurred",
            )
            else -> Result.Failure(
                title = e.title,
                detail = e.detail,
                status = e.status,
                code = e.code,
                error = null
            )
        }
    }

    private fun unexpectedError(e: Exception): Result.Failure {
        return Result.Failure(
            title = "An unexpected error occurred",
            error = e
        )
    }

    private fun mapAction(action: DiscoverApiAction): DiscoverActionDTO {
        return DiscoverActionDTO(
            title = action.title,
            link = action.link
        )
    }

    private fun mapContainer(container: DiscoverApiContainer): DiscoverContainerDTO {
        return DiscoverContainerDTO(
            id = container.id,
            type = container.type,
            sortOrder = container.sortOrder,
            title = container.title,
            subtitle = container.subtitle,
            bgColor = container.bgColor,
            maxVisibleCount = container.maxVisibleCount,
            objectType = container.objType,
            objectSubtype = container.subType,
            detailsDisplayType = container.detailDisplayTypes,
            source = container.source,
            timeframe = container.timeframe,
            action = container.action?.let { mapAction(it) },
            image = container.image?.let { mapImage(it) },
            listId = container.listId
        )
    }

    private fun mapImage(image: DiscoverApiImage): DiscoverImageDTO {
        return DiscoverImageDTO(
            url = image.url,
            width = image.width,
            height = image.height
        )
    }

    /**
     * A screen without containers maps to an empty list rather than null.
     */
    private fun mapScreen(screen: DiscoverApiScreen): DiscoverScreenDTO {
        return DiscoverScreenDTO(
            id = screen.id,
            name = screen.name,
            startTime = screen.startTime,
            containers = screen.containers?.map { mapContainer(it) } ?: emptyList()
        )
    }

    override suspend fun fetchScreen(screenId: String): Result {
        val appInfo = appInfoProvider.buildAppInfo()
        val appCode = appInfo.appCode
        val clusterGroup = appInfo.clusterGroup
        val eventCode = appInfo.eventCode
        val etag = etagPersistence.getEtag(screenId)

        // Without a cluster group or an event code no request is sent, and the caller gets
        // Loading.
        if (clusterGroup.isNullOrEmpty() || eventCode.isNullOrEmpty())
            return Result.Loading

        val response = try {
            val api = retrofit.create(DiscoverApi::class.java)
            api.getDiscoverSequence(clusterGroup, appCode, eventCode, screenId, etag)
        } catch (e: Exception) {
            // Failures in creating the API or sending the call, such as no network, return here
            // before any status handling.
            return unexpectedError(e)
        }

        return try {
            when (response.isSuccessful) {
                false -> when(response.code()) {
                    // HTTP 304 Not Modified yields Empty, and the stored etag is left as it is.
                    304 -> Result.Empty
                    else -> when(val error = response.errorBody()) {
                        // An error status with no error body gives a Failure with default fields.
                        null -> Result.Failure()
                        else -> parseError(error)
                    }
                }
                true -> {
                    // A successful response without a body or data still counts as Success,
                    // holding null.
                    val screen = response.body()?.data?.let { mapScreen(it) }
                    // A response without an etag header still calls saveEtag, with an empty
                    // string.
                    val newEtag = response.raw().headers["etag"] ?: ""
                    etagPersistence.saveEtag(newEtag, screenId)
                    Result.Success(screen)
                }
            }
        } catch (e: Exception) {
            // Catches exceptions from reading or parsing the response, including an IOException
            // thrown by parseError.
            unexpectedError(e)
        }
    }
}
