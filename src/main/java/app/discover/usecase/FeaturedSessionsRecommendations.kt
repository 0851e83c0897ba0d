/*
 * Adapts the featured record stream to EventRepository by wrapping each record in an ExtraData
 * tagged "featured".
 */
package app.discover.usecase

import com.pritelor.core.model.ObjectIdentifier
import app.schedule3.RecordSource
import data.catalog.EventRepository
import io.reactivex.Observable
import schedule.ExtraData

class FeaturedSessionsRecommendations(
    private val featuredSessionsUseCase: RecordSource,
): EventRepository {
    /**
     * The ids are ignored: this always fetches the fixed key and tags every returned event as
     * "featured".
     */
    override fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        // Emits again each time observeRecords emits, mapping the whole list in order, so three
        // records give three ExtraData, each keyed by its own record id.
        return featuredSessionsUseCase.observeRecords("featured_phrase").map { list ->

            list.map { event ->
                ExtraData(event.id, "featured", event)
            }
        }
    }
}
