/*
 * Reports whether the sync manager holds a sync token, as a one-item Observable that re-runs the
 * check on each subscription.
 */
package app.recommendations

import io.reactivex.Observable
import io.reactivex.Single
import app.sync.AttendeeSyncManager

open class AttendeeStatusProvider(
    private val attendeeApi: AttendeeSyncManager = AttendeeSyncManager.getInstance()
) {

    open fun observeState(): Observable<Boolean> = Single.create<Boolean> { state ->
        state.onSuccess(attendeeApi.hasSyncToken())
    }.toObservable()

}
