/*
 * Calls the survey answers endpoint through Retrofit, using RxJava2 call adapters and a Gson
 * instance with the custom answer adapter. Submit and fetch both build a SurveysApi proxy and map
 * each response that carries data to Success. Both turn any stream error into an Error value, so
 * callers see failures as emitted results instead of onError.
 */
package app.survey.sync

import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleEmitter

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import survey.SurveyAnswer
import survey.SurveyAnswer2

class RetrofitSurveyAnswersRepository(okHttpClient: OkHttpClient, baseUrl: String) : SurveyAnswersRepository {

    private val retrofit: Retrofit

    /**
     * Registered for the SurveyAnswer class, so the answer lists in requests and responses go
     * through SurveyAnswerTypeAdapter.
     */
    private val gson: Gson = GsonBuilder()
        .registerTypeAdapter(SurveyAnswer::class.java, SurveyAnswerTypeAdapter())
        .create()

    init {
        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    override fun submitAnswers(surveyAnswers: List<SurveyAnswer2>, version: String?): Flowable<AnswerRemoteSurveyResult> {
        val request = AnswersSyncRequest(version, surveyAnswers.map { it.toRequestSurvey() })
        val surveyAnswersEndpoint = retrofit.create(SurveysApi::class.java)

        return surveyAnswersEndpoint
            .postSurveyAnswers(request)
            .flatMap { toSyncResult(it) }
            .onErrorReturn { handleError(it) }
    }

    override fun fetchSurveys(version: String?): Flowable<AnswerRemoteSurveyResult> {
        val surveyAnswersEndpoint = retrofit.create(SurveysApi::class.java)
        return surveyAnswersEndpoint
            .getSurveyAnswers(version.takeUnless(String?::isNullOrEmpty))
            .flatMap { toSyncResult(it) }
            .onErrorReturn { handleError(it) }
    }

    private fun toSyncResult(response: AnswersSyncResponse): Flowable<AnswerRemoteSurveyResult> {
        return response.data?.run {
            val (dataVersion, surveys) = this@run
            // If mapping the surveys throws inside create, the exception goes to onError, which
            // the caller's onErrorReturn then turns into an Error result.
            Single.create<AnswerRemoteSurveyResult> {
                emitSuccess(surveys, dataVersion, it)
            }.toFlowable()
        } ?: errorResult("No data in survey answer sync response")
    }

    private fun emitSuccess(
        responseSurveys: List<AnswersSyncResponse.Data.Survey>,
        version: String?,
        source: SingleEmitter<AnswerRemoteSurveyResult>
    ) {
        source.onSuccess(
            AnswerRemoteSurveyResult.Success(version, responseSurveys.map { it.toSurveyModel() })
        )
    }

    /**
     * Emits the failure as an item, not as onError, so it matches what handleError produces.
     */
    private fun errorResult(reason: String): Flowable<AnswerRemoteSurveyResult> {
        return Flowable.just<AnswerRemoteSurveyResult>(AnswerRemoteSurveyResult.Error(IllegalArgumentException(reason)))
    }

    private fun handleError(error: Throwable): AnswerRemoteSurveyResult {
        return AnswerRemoteSurveyResult.Error(error)
    }
}
