/*
 * Creates "all" survey links. An entity gets one link per root ancestor category, and any other
 * type gets a single link with no object.
 */
package of

import io.reactivex.Observable
import survey4.LinkedObject
import survey4.SurveyLink

class EntityCategoryLinkFactory(private val categoryResolver: CategoryResolver = DefaultCategoryResolver()) : SurveyLinkFactory {

    private fun resolveEntityCategories(linkedObject: LinkedObject): List<LinkedObject> {
        // A non-numeric id gives no categories, so an entity may then produce an empty stream.
        return linkedObject.id.toLongOrNull()?.let {
            categoryResolver.findAncestorCategories(it)
        } ?: emptyList()
    }

    /**
     * Each resolved category becomes an "all" link, with null as the third argument and the
     * category's id as the fourth.
     */
    private fun createEntityObservable(surveyType: String, linkedObject: LinkedObject): Observable<SurveyLink> {
        return Observable.create<LinkedObject> { emitter ->
            linkedObject.takeIf {
                it.type == "entity"
            }?.let {
                resolveEntityCategories(it)
            }?.forEach {
                if (!emitter.isDisposed)
                    emitter.onNext(it)
            }
            emitter.onComplete()
        }.map { SurveyLink("all", surveyType, null, it.id) }
    }

    override fun create(surveyType: String, linkedObjectDTO: LinkedObject): Observable<SurveyLink> {
        return when {
            linkedObjectDTO.type == "entity" -> createEntityObservable(surveyType, linkedObjectDTO)
            else -> Observable.just(SurveyLink("all", surveyType, null))
        }
    }

}
