/*
 * Abstracts fetching remote survey results for a given data version.
 */
package app.survey2

import io.reactivex.Flowable

interface SurveyRepository {
    fun fetchSurveys(version: String?): Flowable<RemoteSurveyResult>
}
