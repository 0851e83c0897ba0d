/*
 * Turns the repository's raw status strings into ExtraData entries under the "session_status" key,
 * looking up each string in a JSON map taken from the schedule config.
 */
package sessionstatus

import app.schedule4.SessionStatus
import app.session.SessionScheduleSource
import com.pritelor.core.model.ObjectIdentifier
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import data.catalog.EventRepository
import io.reactivex.Observable
import schedule.ExtraData

open class SessionStatusProvider(private val sessionStatusRepository: SessionStatusRepository,
                                 private val config: SessionScheduleSource) : EventRepository {

    private val gson = Gson()
    private val sessionStatusKey = "session_status"

    private fun parseStatusMap(s: String): Map<String, SessionStatus> {
        val type = StatusMapTypeToken().type
        return try {
            gson.fromJson(s, type)
        } catch (exception: JsonSyntaxException) {
            emptyMap()
        }
    }

    override fun fetchEvents(ids: List<ObjectIdentifier>): Observable<List<ExtraData>> {
        if (ids.isEmpty()) {
            // With no ids, nothing is emitted, and neither the repository nor a refresh is
            // invoked.
            return Observable.empty()
        }
        val sessionStatusMap = parseStatusMap(config.sessionStatusKey)
        return sessionStatusRepository
                .getStatuses(ids)
                .map { statuses ->
                    statuses.map { status ->
                        ExtraData(status.first,
                                  sessionStatusKey,
                                  sessionStatusMap[status.second])
                    }
                }
    }

    /**
     * The subclass keeps the generic map type at runtime so that Gson can use it.
     */
    private class StatusMapTypeToken : TypeToken<Map<String, SessionStatus>>()
}
