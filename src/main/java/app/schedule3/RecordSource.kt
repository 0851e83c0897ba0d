/*
 * Contract for observing lists of Session looked up by a nickname.
 */
package app.schedule3

import model.Session
import io.reactivex.Observable

interface RecordSource {
    fun observeRecords(nickname: String): Observable<List<Session>>
}
