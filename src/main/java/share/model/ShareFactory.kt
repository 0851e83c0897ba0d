/*
 * Builds every action in its Loaded state, and createSync gives the same result as create.
 * createAll emits one list matching models in order, then completes. No models gives an empty
 * list.
 */
package share.model

import app.action.ActionFactory
import com.pritelor.core.model.ObjectIdentifier
import io.reactivex.Observable
import share.ShareAction

/**
 * Gives every item a share action in its Loaded state.
 */
class ShareFactory : ActionFactory<ShareAction> {
    override fun createSync(undoOf: ObjectIdentifier): ShareAction = create(undoOf)

    override fun create(undoOf: ObjectIdentifier): ShareAction = ShareAction(undoOf)

    /** Share actions have no state that changes from outside. */
    override fun createObservable(): Observable<ShareAction> = Observable.empty()

    override fun createAll(models: List<ObjectIdentifier>): Observable<List<ShareAction>> =
        Observable.just(models.map { create(it) })
}
