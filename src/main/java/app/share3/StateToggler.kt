/*
 * Flips a share action between Loaded and Invoked and leaves any other state unchanged. It emits
 * the updated copy as a single-item Observable.
 */
package app.share3

import app.action.ActionExecutor
import io.reactivex.Observable
import share.ShareAction

class StateToggler : ActionExecutor<ShareAction> {
    override fun execute(action: ShareAction): Observable<ShareAction> {
        val state = when (action.state) {
            ShareAction.State.Loaded -> ShareAction.State.Invoked
            ShareAction.State.Invoked -> ShareAction.State.Loaded
            else ->  action.state
        }
        return Observable.just(action.copy(state = state))
    }
}
