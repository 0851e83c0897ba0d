/*
 * Contract for turning a survey type and object into survey links.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyLink

interface SurveyLinkFactory {

    fun create(surveyType: String, linkedObjectDTO: LinkedObject): Observable<SurveyLink>

}
