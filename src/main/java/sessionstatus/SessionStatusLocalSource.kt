/*
 * Persistence contract for remote session statuses, which are read back as each id paired with a
 * nullable status.
 */
package sessionstatus

import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse.Data.SessionStatus as RemoteSessionStatus
import com.pritelor.core.model.ObjectIdentifier

interface SessionStatusLocalSource {
    suspend fun saveStatuses(statuses: List<RemoteSessionStatus>)
    suspend fun loadStatuses(ids: List<ObjectIdentifier>): List<Pair<ObjectIdentifier, String?>>
}
