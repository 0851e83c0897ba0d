/*
 * Runs every link factory for one object and loads surveys for each link they yield. The results
 * are merged into one combined success plus each error result as it arrives. The shared stream
 * starts only once both the success and error branches subscribe.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyLinkLoader
import survey4.SurveyResult

class CompositeSurveyRouter(
    private val surveyUseCase: SurveyLinkLoader,
    vararg surveyLinkFactories: SurveyLinkFactory = arrayOf(
        EntitySurveyLinkFactory(),
        CategorySurveyLinkFactory(),
        EntityCategoryLinkFactory()
    )
) : SurveyRouter {

    private val surveyLinkFactoryStream = Observable.fromArray(*surveyLinkFactories)

    override fun route(linkedObjectDTO: LinkedObject): Observable<SurveyResult> {
        // Only event, session and entity are routed. Any other type throws before any factory
        // runs.
        val surveyType = when (linkedObjectDTO.type) {
            "event" -> "event"
            "session" -> "session"
            "entity" -> "entity"
            else -> throw IllegalArgumentException("Unknown survey type " + linkedObjectDTO.type)
        }
        // Shared between the success and error branches below, so it connects once both subscribe
        val sharedObservable = surveyLinkFactoryStream.flatMap {
            it.create(surveyType, linkedObjectDTO)
        }.flatMap {
            surveyUseCase.loadSurveys(it, listOf(linkedObjectDTO))
        }.publish().autoConnect(2)
        val successfulSurveys = sharedObservable.filter {
            it is SurveyResult.Success
        }.ofType(SurveyResult.Success::class.java).flatMap {
            Observable.fromIterable(it.surveys)
        }.toList().toObservable().map {
            SurveyResult.Success(it)
        }
        val errorSurveys = sharedObservable.filter {
            it is SurveyResult.Error
        }
        return Observable.merge(successfulSurveys, errorSurveys)
    }

}
