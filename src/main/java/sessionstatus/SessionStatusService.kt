/*
 * Is suspending, so callers fetch from a coroutine. The proxy implementation throws IOException
 * when the reply holds no statuses.
 */
package sessionstatus

import com.pritelor.proxy.sessionstatus.ProxySessionStatusResponse.Data.SessionStatus as RemoteSessionStatus

/**
 * The remote source of session statuses (SessionComponentApi.sessionStatus): one status per session object.
 */
interface SessionStatusService {
    suspend fun fetchSessionStatuses(): List<RemoteSessionStatus>
}
