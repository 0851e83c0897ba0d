/*
 * Contract for turning an object into a stream of survey results.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyResult

interface SurveyRouter {
    fun route(linkedObjectDTO: LinkedObject): Observable<SurveyResult>
}
