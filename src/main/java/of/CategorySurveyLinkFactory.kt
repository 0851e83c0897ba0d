/*
 * Turns a session or entity object into one category survey link per category the resolver finds
 * for its numeric id. Objects of any other type yield an empty stream.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyLink

class CategorySurveyLinkFactory(private val categoryResolver: CategoryResolver = DefaultCategoryResolver()) : SurveyLinkFactory {

    private fun findEntityLinks(linkedObject: LinkedObject): List<LinkedObject> {
        // A non-numeric id yields no categories rather than an error.
        return linkedObject.id.toLongOrNull()?.let {
            categoryResolver.findEntityCategories(it)
        } ?: emptyList()
    }

    private fun findSessionLinks(linkedObject: LinkedObject): List<LinkedObject> {
        return linkedObject.id.toLongOrNull()?.let {
            categoryResolver.findSessionCategories(it)
        } ?: emptyList()
    }

    override fun create(surveyType: String, linkedObjectDTO: LinkedObject): Observable<SurveyLink> = Observable.create<LinkedObject> { emitter ->
        val categories = when (linkedObjectDTO.type) {
            "session" -> findSessionLinks(linkedObjectDTO)
            "entity" -> findEntityLinks(linkedObjectDTO)
            else -> null
        }
        // Unknown types give null here, so the stream just completes with no links.
        if (categories != null) {
            for (category in categories) {
                // Emission stops once the subscriber disposes, but onComplete is still called.
                if (!emitter.isDisposed)
                    emitter.onNext(category)
            }
        }
        emitter.onComplete()
    }.map { SurveyLink("category", surveyType, it) }
}
