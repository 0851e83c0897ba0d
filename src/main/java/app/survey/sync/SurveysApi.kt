/*
 * Retrofit endpoints for survey answers. GET fetches them with the data version as a query
 * parameter, and POST uploads a JSON body. Both return AnswersSyncResponse. The leading slash
 * resolves the paths from the host root, ignoring any path in the base URL.
 */
package app.survey.sync

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface SurveysApi {
    @Headers("Content-Type: application/json; charset=utf-8")
    @GET("/v1/surveys/answers")
    fun getSurveyAnswers(@Query("data_version") dataVersion: String?): Flowable<AnswersSyncResponse>

    @Headers("Content-Type: application/json; charset=utf-8")
    @POST("/v1/surveys/answers")
    fun postSurveyAnswers(@Body request: AnswersSyncRequest): Flowable<AnswersSyncResponse>
}
