/*
 * Provides session recommendations as Observables, either matched by a field, value and relation
 * triple or fetched for a list of object identifiers.
 */
package data.catalog

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule.ScheduleRecommendation

interface SessionRepository {
    fun fetchSessions(
        field: String,
        value: String,
        relation: String
    ): Observable<List<ScheduleRecommendation>>

    fun fetchSessionsFor(ids: List<ObjectIdentifier>): Observable<List<ScheduleRecommendation>>
}
