package app.schedule3

import model.Session
import io.reactivex.Observable as r_2

/**
 * Supplies a stream of sessions for the given nickname.
 */
interface RecordSource {
    fun observeRecords(nickname: String): r_2<List<Session>>
}
