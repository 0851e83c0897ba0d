/*
 * Retrofit definition of the survey sync GET; a null dataVersion leaves the data_version query
 * out.
 */
package app.survey2

import io.reactivex.Flowable
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface SurveySyncApi {
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("v1/surveys/sync")
    fun fetchSurveySync(@Query("data_version") dataVersion: String?): Flowable<SurveysSyncResponse>
}
