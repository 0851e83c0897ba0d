/*
 * Adapts an optional SessionRepository to EventRepository by fetching sessions for the given ids
 * and wrapping each id in an ExtraData tagged "recommendation".
 */
package app.discover.usecase

import com.pritelor.core.model.ObjectIdentifier
import data.catalog.EventRepository
import data.catalog.SessionRepository
import io.reactivex.Observable
import schedule.ExtraData

class SessionRecommendations(
    private val recommendationsUseCase: SessionRepository?
): EventRepository {
    /**
     * The output keeps the length and order of ids, and an id with no matching session gets a null
     * session. Without a repository, one empty list is emitted.
     */
    override fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        return recommendationsUseCase
            ?.fetchSessionsFor(ids)
            ?.map { data ->
                ids.map { e ->
                    val session = data.find { s -> s.objectIdentifier == e }
                    ExtraData(e, "recommendation", session)
                }
            }
            ?: Observable.just(emptyList())
    }
}
