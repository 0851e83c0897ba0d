package survey5

import app.reactive.Observable

/**
 * Supplies web surveys as an Observable stream.
 */
interface WebSurveySource {
    fun surveys(): Observable<WebSurvey>
}
