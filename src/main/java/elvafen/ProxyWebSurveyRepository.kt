package elvafen

import android.content.Context
import app.extensions.getAppComponent
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ProductCore
import com.pritelor.proxy.websurvey.ProxyWebSurveyResponse
import com.pritelor.proxy.websurvey.Survey
import com.selbero.azimov.Controller
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import app.network.ClusterGroupException
import app.network.ProxyHttpErrorException
import app.proxy.api.ProxyApi
import app.proxy.api.ProxyApiConfigInfo
import app.proxy.api.ProxyApiServiceProvider
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import retrofit2.Response
import survey5.WebSurvey
import survey5.WebSurveySource

/**
 * Repository for Proxy web surveys
 */
open class ProxyWebSurveyRepository @JvmOverloads constructor(
    /**
     * Provides the Proxy API and its configuration
     */
    val proxyApiServiceProvider: ProxyApiServiceProvider = ProxyApiServiceProvider(),
    /**
     * Coroutine scope used for accessing the Proxy API
     */
    private val coroutineScope: CoroutineScope =
        CoroutineScope(Dispatchers.Default + SupervisorJob())
) : WebSurveySource {

    /**
     * Emits the number of surveys not yet completed
     */
    private val unreadCountSubject: BehaviorSubject<Int> = BehaviorSubject.create()

    val unreadCount: Observable<Int> = unreadCountSubject

    /**
     * Lazily loading Proxy API instance
     */
    val surveyApi: ProxyApi by lazy {
        // Read from the provider only on first access; later changes to proxyApi are not picked
        // up.
        proxyApiServiceProvider.getProxyApi()
    }

    /**
     * The event model for the repository
     */
    private val eventModel: AppInfoProvider =
        ProductCore.getInstance().getAppComponent(AppInfoProvider::class.java)

    /**
     * {@inheritDoc}
     */
    override fun surveys(): Observable<WebSurvey> {
        // Refresh configuration if needed
        proxyApiServiceProvider.refreshIfNeeded()

        val eventCode = eventModel.buildAppInfo().defaultEventCode
        // Without a default event code the result fails at once, before any request is made.
        if (eventCode == null) {
            return Observable.error(
                Exception(
                    "Event code not found."
                )
            )
        }
        // Credentials are read once here, so every subscription to the returned value sends these
        // same values.
        val ssoCredentials: ProxyApiConfigInfo = proxyApiServiceProvider.getConfigInfo()
        // The request runs in coroutineScope; its SupervisorJob keeps one failed request from
        // cancelling other requests in the scope.
        return Flowable.create(
            { source: FlowableEmitter<WebSurvey> ->
                coroutineScope.launch {
                    var response: Response<ProxyWebSurveyResponse>? =
                        null
                    var error: Exception? = null
                    // Only these two exception types are recorded in error; any other exception
                    // thrown by the call is not caught here.
                    try {
                        response = surveyApi.getWebSurvey(
                            eventCode,
                            ssoCredentials.ssoId,
                            ssoCredentials.ssoToken
                        )
                    } catch (ex: ClusterGroupException) {
                        error = ex
                    } catch (ex: ProxyHttpErrorException) {
                        error = ex
                    }

                    val body = if (response != null) response.body() else null
                    // A result needs both a successful status and a non-null body; anything else
                    // goes to the else branch.
                    if (response != null && response.isSuccessful && body != null) {
                        // A missing data or surveys field gives no items and an unread count of 0.
                        val surveys: List<WebSurvey> =
                            body.data?.surveys
                                ?.map { survey: Survey -> mapSurvey(survey) }
                                ?: emptyList()

                        var unreadCount = 0
                        for (survey in surveys) {
                            // Emission stops once cancelled, but counting covers every survey; for
                            // example, 5 surveys with 2 completed give 3.
                            if (!source.isCancelled) source.onNext(survey)
                            if (!survey.isComplete) unreadCount++
                        }

                        // Stores the check time in epoch milliseconds and the unread count; apply
                        // writes them asynchronously.
                        val preferences = Controller.getAppContext()
                            .getSharedPreferences("survey_count", Context.MODE_PRIVATE)
                        preferences.edit().putLong("last_check", System.currentTimeMillis())
                            .apply()
                        preferences.edit().putInt("unreadcount", unreadCount).apply()
                        unreadCountSubject.onNext(unreadCount)
                    } else {
                        source.onError(error ?: Exception("Failed to retrieve surveys."))
                        // On failure the unread count is reported as 0.
                        unreadCountSubject.onNext(0)
                    }
                    source.onComplete()
                }
            },
            BackpressureStrategy.BUFFER
        ).toObservable()
    }

    /**
     * Maps a Survey to a WebSurvey
     *
     * @param item the Survey to map
     * @return the mapped WebSurvey
     */
    private fun mapSurvey(item: Survey): WebSurvey {
        return item.toSurveyItem()
    }

    companion object {
        /**
         * Convert to local model
         */
        private fun Survey.toSurveyItem() = WebSurvey(
            title = title,
            isComplete = status == "completed",
            url = url
        )
    }
}
