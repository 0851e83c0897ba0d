/*
 * Source of surveys, emitting results as RxJava Flowable streams of SurveyResult.
 */
package survey2

import io.reactivex.Flowable

interface SurveyRepository {
    fun fetchSurveys(link: SurveyLink): Flowable<SurveyResult>
    fun getSurveys(): Flowable<SurveyResult>
}
