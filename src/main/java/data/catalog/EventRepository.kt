/*
 * Fetches ExtraData for the given object identifiers as an Observable of lists.
 */
package data.catalog

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import schedule.ExtraData

interface EventRepository {
    fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>>
}
