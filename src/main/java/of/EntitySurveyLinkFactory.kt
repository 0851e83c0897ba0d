/*
 * Always yields exactly one entity link wrapping the given object, whatever its type.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyLink

class EntitySurveyLinkFactory : SurveyLinkFactory {

    override fun create(surveyType: String, linkedObjectDTO: LinkedObject): Observable<SurveyLink> {
        return Observable.just(SurveyLink("entity", surveyType, linkedObjectDTO))
    }

}
