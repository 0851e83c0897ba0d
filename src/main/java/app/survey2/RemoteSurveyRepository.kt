/*
 * Fetches survey sync data over HTTP and turns it into a stream of RemoteSurveyResult items that
 * reports failures as items rather than as errors. fetchSurveys creates the SurveySyncApi from the
 * single Retrofit instance built at construction. Each response goes through toRemoteResult, and
 * any stream error, including one thrown while mapping inside Flowable.create, becomes an Error
 * item through onErrorReturn.
 */
package app.survey2

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import survey2.SurveyItemMapper

class RemoteSurveyRepository(
    private val surveyItemTransformer: SurveyItemMapper,
    okHttpClient: OkHttpClient,
    baseUrl: String,
) : SurveyRepository {

    private val retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * A response with null data becomes an Error through failWith. Otherwise one Success is
     * emitted with the data version, every survey mapped with that version, and all links
     * flattened across surveys.
     */
    private fun SurveysSyncResponse.toRemoteResult(): Flowable<RemoteSurveyResult> = data?.let { syncData ->
        Flowable.create<RemoteSurveyResult>({ emitter ->
            with(syncData) {
                val surveys = this.surveys.map {
                    it.toSurvey(dataVersion, surveyItemTransformer)
                }
                // Each link takes its owning survey's id, so two surveys with 2 and 3 links give a
                // list of 5 entries.
                val links = this.surveys.flatMap { survey ->
                    survey.links.map { link ->
                        link.toLink(survey.id)
                    }
                }

                emitter.onNext(RemoteSurveyResult.Success(dataVersion, links, surveys))
            }
            emitter.onComplete()
        },
            BackpressureStrategy.BUFFER)
    } ?: failWith("No data in survey sync response")

    /**
     * An empty version string is sent as null, so Retrofit leaves the data_version query parameter
     * out.
     */
    override fun fetchSurveys(version: String?): Flowable<RemoteSurveyResult> =
        retrofit.create(SurveySyncApi::class.java)
            .fetchSurveySync(version?.takeIf { it.isNotEmpty() })
            .flatMap { it.toRemoteResult() }
            .onErrorReturn { it.toErrorResult() }

    private fun Throwable.toErrorResult(): RemoteSurveyResult = RemoteSurveyResult.Error(this)

    /**
     * Wraps the reason in an IllegalArgumentException inside an Error, emitted as an ordinary
     * item.
     */
    private fun failWith(reason: String): Flowable<RemoteSurveyResult> = Flowable.just(
        RemoteSurveyResult.Error(IllegalArgumentException(reason))
    )
}
