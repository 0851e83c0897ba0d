package app.proxy.recommendations

import android.util.Log
import app.data.DefaultApiRecommendation
import app.data.Recommendation
import app.data.RecommendationsApi
import app.content.Attendee
import app.content.Event
import app.content.EventType
import app.network.ClusterGroupException
import app.network.ProxyHttpErrorException
import app.sync.AttendeeSyncManager
import com.pritelor.proxy.AlertEmitter
import com.pritelor.proxy.ErrorMessageResolver
import com.pritelor.proxy.recommendations.ProxyRecommendationsResponse
import com.squareup.moshi.JsonEncodingException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.recommendations2.RecommendationObjectType
import app.config.AppConfig

/**
 * Proxy implementation of the [RecommendationsApi] interface.
 */
open class ProxyRecommendationsApi(
    private val proxyRecommendationsService: ProxyRecommendationsService = ProxyRecommendationsServiceImpl(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
    private val proxyHelper: AlertEmitter = AlertEmitter()
) : RecommendationsApi<ProxyRecommendationsResponse.RecommendationsData.Recommendation> {

    /**
     * Checks whether or not the API is enabled.
     */
    override fun isEnabled(recommendationObjectTypes: List<RecommendationObjectType>?): Boolean {
        // Either a sync token or the proxy config flag opens the gate, but in both cases the first
        // object type must have a non-blank type and subtype, since only the first one is ever
        // sent.
        val hasSyncToken = AttendeeSyncManager.getInstance().hasSyncToken()
        // Without a sync token the config flag must be set and no ("a", "a") object type may be requested
        return (hasSyncToken || (AppConfig().isProxyEnabled() && !(recommendationObjectTypes != null
            && recommendationObjectTypes.contains(RecommendationObjectType("a", "a")))))
            && (recommendationObjectTypes != null && recommendationObjectTypes.size > 0
                && recommendationObjectTypes[0].type.isNotBlank()
                && !recommendationObjectTypes[0].subtype.isNullOrBlank())
    }

    /**
     * Requests recommendations for the first of the given object types and reports the mapped
     * results, or an error message, to the callback.
     */
    override fun getRecommendations(
        recommendationObjectTypes: List<RecommendationObjectType>?,
        callback: RecommendationsApi.Callback
    ) {
        // Checked before launching so an empty list fails on the caller's thread instead of
        // throwing on objectTypes[0] inside the coroutine.
        if (recommendationObjectTypes.isNullOrEmpty()) {
            Log.d(TAG, "recommendationObjectTypes are null or empty")
            callback.onError("recommendationObjectTypes are null or empty")
            return
        }

        // Runs on the injected scope, IO plus SupervisorJob by default, so one failed request does
        // not cancel other requests; the callback is invoked from that background thread.
        coroutineScope.launch {
            try {
                // Only the first object type is requested; any further entries in the list are
                // ignored.
                val result = requestRecommendations(recommendationObjectTypes)
                // Attempt to get the data
                if (result.errorCode == null && result.data?.recommendations != null) {
                    // Got the data from the response!
                    val proxyRecommendations = result.data?.recommendations
                    // Entries that fail to map are dropped, so a successful response can yield an
                    // empty list.
                    val recommendations = mutableListOf<Recommendation>()

                    // Construct the Recommendation model object(s)
                    proxyRecommendations?.forEach { reco ->
                        val mapped = mapRecommendation(reco)
                        mapped?.let { recommendations.add(it) }
                    }

                    // Respond to the caller with the data
                    callback.onSuccess(recommendations)
                } else {
                    // Handle errors, logging the error code if one was returned
                    result.errorCode?.let { errorCode ->
                        Log.d(TAG, "Error $errorCode returned from the proxy server: ${result.message}")
                    }

                    // Return the upstream message, or a generic one if there is none.
                    callback.onError(result.message ?: "Error returned from the proxy server")
                }
            } catch (e: ClusterGroupException) {
                // A missing cluster group also raises an alert through the emitter before the
                // caller gets the error.
                proxyHelper.sendAlert()
                callback.onError("MissingClusterGroupException thrown")
            } catch (e: ProxyHttpErrorException) {
                // The HTTP failure details are passed to the resolver; the caller only receives a
                // fixed message.
                proxyHttpMessageHandler.reportError(
                    e.requestUrl, e.errorCode,
                    e.writeMethod, e.fallbackErrorMessage
                )
                callback.onError("HTTP error exception thrown")
            } catch (e: JsonEncodingException) {
                // Exceptions other than these four are not caught here and propagate into the
                // coroutine scope.
                Log.e(TAG, "Error when deserializing proxy recommendations response: $e")
                // The message may be null and is passed to the callback as it is.
                callback.onError(e.message.orEmpty())
            } catch (e: IOException) {
                Log.e(TAG, "I/O error when requesting proxy recommendations: $e")
                callback.onError(e.message.orEmpty())
            }
        }
    }

    /**
     * Sends the request to the proxy server for recommendations based on the type and subtype
     * of the first given object type.
     */
    private suspend fun requestRecommendations(
        objectTypes: List<RecommendationObjectType>
    ): ProxyRecommendationsResponse =
        proxyRecommendationsService.requestRecommendations(
            objectTypes[0].type,
            objectTypes[0].subtype
        )

    /**
     * Helper when creating a [Recommendation] object to be served back to a caller.
     * Maps the original serial to the local serial for the given object type.
     */
    protected open fun transformSerial(originalSerial: String,
                                       recommendationObjectType: RecommendationObjectType): String =
        when (recommendationObjectType.type) {
            "a" -> Attendee.getSerialForOriginal(originalSerial).toString()
            "e" -> Event.findSerialByName(originalSerial).toString()
            "et" -> EventType.getSerialByName(originalSerial).toString()
            else -> ""
        }

    /**
     * Defines the connection type returned for a recommendation.
     */
    protected open fun getConnectionType(originalSerial: String,
                                         recommendationObjectType: RecommendationObjectType): String {
        // The serial and object type are ignored here, so every recommendation gets the same
        // connection type unless a subclass overrides this.
        return "connection"
    }

    /**
     * Helper used to map API responses back into useable [Recommendation] types.
     */
    open fun mapRecommendation(proxyReco: ProxyRecommendationsResponse.RecommendationsData.Recommendation): Recommendation? {
        // The recommendation's own type and subtype decide the serial lookup, not the requested
        // type.
        val type = RecommendationObjectType(proxyReco.type, proxyReco.subtype)
        val serial = transformSerial(proxyReco.serial, type)
        // Mapping yields null when the type has no lookup (empty string), when the lookup returns
        // -1, or when the type is "invalid".
        return if (serial.isNotEmpty() && serial != "-1" && "invalid" != type.type) {
            DefaultApiRecommendation(
                serial, type, getConnectionType(proxyReco.serial, type),
                proxyReco.score, null
            )
        } else {
            null
        }
    }

    companion object {
        private val TAG = ProxyRecommendationsApi::class.java.simpleName
    }
}
