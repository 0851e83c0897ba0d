package survey4

import app.sync.AttendeeSyncManager
import io.reactivex.Observable as r_2
import io.reactivex.Single as z_2

open class AttendeeStatus(
    private val attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
) {

  /**
   * Attendance is taken to mean that a sync token is present, read at subscription time.
   */
  open fun isAttending(): r_2<Boolean> {
    return z_2.create<Boolean> { emitter ->
      emitter.onSuccess(attendeeApi.hasSyncToken())
    }.toObservable()
  }
}
