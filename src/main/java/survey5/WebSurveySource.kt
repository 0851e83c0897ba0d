/*
 * Supplies web surveys as a reactive stream of WebSurvey values.
 */
package survey5

import io.reactivex.Observable

interface WebSurveySource {
    fun surveys(): Observable<WebSurvey>
}
