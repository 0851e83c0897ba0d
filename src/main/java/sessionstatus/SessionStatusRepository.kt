/*
 * Contract for reading session statuses by id and for requesting a refresh.
 */
package sessionstatus

import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable

interface SessionStatusRepository {
    fun getStatuses(ids: List<ObjectIdentifier>): Observable<List<Pair<ObjectIdentifier, String?>>>
    fun updateSessionStatuses()
}
