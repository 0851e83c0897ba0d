/*
 * Fetches recommendations from the matches endpoint on a background coroutine scope and retries
 * while the server answers 202. getRecommendations starts at attempt 0. Each attempt waits a
 * backoff delay, builds a request from config criteria and type filters, then enqueues it. A 202
 * response either relaunches with the next attempt or reports an error once the retry limit is
 * reached. Successful array responses are parsed and passed to the same callback.
 */
package app.data

import android.util.Log
import app.api.ApiEndpoint
import app.sync.ApiRequest
import app.sync.EbApiRequest
import java.time.Duration
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import recommendation.app.RecommendationConfig
import app.recommendations2.RecommendationObjectType
import app.data.RecommendationsApi.Callback

/**
 * Recommendations Web API class.
 */
internal class EbRecommendationsApi(
    private var config: RecommendationConfig,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : AbstractRecommendationsApi() {

    /**
     * Obtain a list of recommended items from the server for the given criteria.
     * @param types The object types to fetch
     * @param callback The callback to get notified when done
     */
    override fun getRecommendations(types: List<RecommendationObjectType>?, callback: Callback) {
        // The public entry always starts at attempt 0, so the first request runs with no delay.
        getRecommendations(types, 0, callback)
    }

    /**
     * Returns null when serial, type, match or match.type is missing or has the wrong type,
     * because the JSONException is logged and swallowed; phrase and serials are optional.
     */
    override fun parseRecommendation(jsonObject: JSONObject): Recommendation? {
        var recommendation: DefaultApiRecommendation? = null
        try {
            val objectId = jsonObject.getString("serial")
            val objectType = jsonObject.getString("type")

            val matchJson = jsonObject.getJSONObject("match")
            val recommendationType = matchJson.getString("type")
            val recommendationPhrase = matchJson.optString("phrase")

            val serialsJsonArray = matchJson.optJSONArray("serials")
            val sessionIds = ArrayList<String>()
            // A missing or empty serials array leaves the list empty, so this parser never
            // produces null serials.
            if (serialsJsonArray != null && serialsJsonArray.length() > 0) {
                for (i in 0 until serialsJsonArray.length()) {
                    val serial = serialsJsonArray.optString(i)
                    sessionIds.add(serial)
                }
            }

            recommendation = DefaultApiRecommendation(
                objectId,
                RecommendationObjectType(objectType),
                recommendationType,
                recommendationPhrase,
                sessionIds
            )
        } catch (e: JSONException) {
            Log.e("EbRecommendationsApiKotlin", "JSON FAIL", e)
        }
        return recommendation
    }

    fun buildRequest(types: List<RecommendationObjectType>?): ApiRequest {
        // Sends config match criteria and short_codes=1 on every request; filters are added only
        // when at least one type is given, so null or empty types send no filters key.
        val request = EbApiRequest.create(ApiEndpoint.matches).get()

        val params = HashMap<String, Any>()
        params["criteria"] = JSONArray(config.getMatchCriteria())
        params["short_codes"] = 1

        val filters = JSONArray()
        types?.forEach { type -> filters.put(type.type) }
        if (filters.length() > 0) {
            params["filters"] = filters
        }

        request.withParams(params)

        return request
    }

    private fun getRecommendations(
        types: List<RecommendationObjectType>?,
        attempt: Int,
        callback: Callback
    ) {
        // Every attempt, retries included, runs in its own coroutine on the shared scope; the
        // SupervisorJob keeps one failed attempt from cancelling the others.
        coroutineScope.launch {
            requestRecommendations(types, attempt, callback)
        }
    }

    private suspend fun requestRecommendations(
        types: List<RecommendationObjectType>?,
        attempt: Int,
        callback: Callback
    ) {
        // Example with multiplier 2 and fallback 3: attempt 0 waits 0 s, attempt 1 waits 2 s,
        // attempt 2 waits 2·3=6 s, attempt 3 waits 2·9=18 s.
        val delayDuration = RetryBackoff.computeBackoff(
            attempt,
            config.getRetryDelayMultiplier(),
            config.getRetryDelayMultiplierFallback()
        )
        if (delayDuration > Duration.ZERO) {
            delay(delayDuration.toMillis())
        }

        val nextAttempt = attempt + 1

        buildRequest(types)
            .setResponseInterceptor { statusCode ->
                onRequestFailure(nextAttempt, types, callback, attempt, statusCode)
            }
            .setArrayCallback { success, request, item ->
                onResponse(callback, success, request, item)
            }
            .enqueue()
    }

    private fun onRequestFailure(
        nextAttempt: Int,
        types: List<RecommendationObjectType>?,
        callback: Callback,
        attempt: Int,
        statusCode: Int

    ): Boolean {
        // Only 202 counts as pending and returns true after scheduling a retry or reporting the
        // error; any other status returns false.
        return if (isPendingStatus(statusCode)) {
            // With getMaxRetries 3, attempts 0 and 1 retry and attempt 2 fails with "attempts:2",
            // so at most three requests are sent and the message carries the zero-based index of
            // the last attempt.
            if (isRetryExhausted(nextAttempt)) {
                callback.onError("code: $statusCode, attempts:$attempt")
            } else {
                getRecommendations(types, nextAttempt, callback)
            }
            true
        } else {
            false
        }
    }

    private fun onResponse(
        callback: Callback,
        success: Boolean,
        request: ApiRequest,
        item: JSONArray
    ) {
        // The request argument is not used; failure reports a fixed message and does not carry the
        // server body.
        if (success) {
            val recommendations = parseRecommendations(item)
            callback.onSuccess(recommendations)
        } else {
            callback.onError("parse json failed")
        }
    }

    private fun isRetryExhausted(nextAttempt: Int): Boolean {
        // A limit of 1 or less makes the first 202 end in an error with no retry.
        return nextAttempt >= config.getMaxRetries()
    }

    private fun isPendingStatus(statusCode: Int): Boolean {
        return statusCode == 202
    }

    companion object RetryBackoff {
        fun computeBackoff(
            attemptIndex: Int,
            retryDelayMultiplier: Long,
            retryDelayFallback: Long
        ): Duration {
            return when {
                attemptIndex < 1 -> Duration.ZERO
                // The first retry waits exactly the multiplier in seconds; later ones multiply by
                // fallback raised to attemptIndex−1, and toLong truncates to whole seconds.
                attemptIndex == 1 -> Duration.ofSeconds(retryDelayMultiplier)
                else -> Duration.ofSeconds(
                    (retryDelayMultiplier *
                            retryDelayFallback.toDouble().pow((attemptIndex - 1).toDouble()))
                        .toLong()
                )
            }
        }
    }
}
