/*
 * Combines two reactive sources into one list of ExtraData items: per-id recommendation entries
 * from the optional SessionRepository, followed by featured sessions observed for a fixed phrase.
 * combineLatest emits only after both sources have emitted once, and then again whenever either
 * emits. With no repository, an empty list stands in for the recommendations.
 */
package recommendations2

import app.schedule3.RecordSource
import com.pritelor.core.model.ObjectIdentifier
import data.catalog.EventRepository
import data.catalog.SessionRepository
import io.reactivex.Observable
import schedule.ExtraData
import schedule.ScheduleRecommendation
import model.Session

class RecommendationsLoader(
    private val recommendationRepository: SessionRepository?,
    private val featuredSessionsUseCase: RecordSource
) : EventRepository {
    companion object {}

    override fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        return Observable.combineLatest(
            recommendationRepository?.fetchSessionsFor(ids)?.map { recommendations ->
                toRecommendations(ids, recommendations)
            } ?: Observable.just(emptyList()),
            featuredSessionsUseCase.observeRecords("featured_phrase").map { it.toAdapterItems() }
        ) { recommendations, featured ->
            addFeaturedToRecommendations(recommendations, featured)
        }
    }
    /**
     * Builds one entry per id, carrying the first recommendation whose objectIdentifier matches,
     * or null; ids [a, b] with a recommendation only for b give [(a, null), (b, rec)].
     */
    private fun toRecommendations(ids: List<ObjectIdentifier>, recommendations: List<ScheduleRecommendation>): List<ExtraData> {
        // An empty recommendation list yields an empty result even when ids are present.
        val recs = if (recommendations.isEmpty()) null else recommendations
        return if (recs == null) {
            emptyList()
        } else ids.map { id -> ExtraData(id, "recommendation", recs.firstOrNull { it.objectIdentifier == id }) }
    }
    private fun List<Session>.toAdapterItems(): List<ExtraData> {
        return map { session -> ExtraData(session.id, "featured", session) }
    }
    private fun addFeaturedToRecommendations(recommendations: List<ExtraData>, featured: List<ExtraData>): List<ExtraData> {
        return recommendations + featured
    }
}
