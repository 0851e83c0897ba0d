/*
 * Reports whether the attendee has a sync token, checked anew on each subscription and emitted as
 * one Boolean.
 */
package survey4

import app.sync.AttendeeSyncManager
import io.reactivex.Observable
import io.reactivex.Single

open class AttendeeStatus(
    private val attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
) {

  open fun isAttending(): Observable<Boolean> {
    return Single.create<Boolean> { emitter ->
      emitter.onSuccess(attendeeApi.hasSyncToken())
    }.toObservable()
  }
}
