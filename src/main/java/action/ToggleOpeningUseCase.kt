/*
 * Handles a link action by emitting one copy of the model with isOpening inverted and every other
 * field kept.
 */
package action

import app.action.ActionExecutor
import io.reactivex.Observable
import linkaction2.LinkActionModel

class ToggleOpeningUseCase : ActionExecutor<LinkActionModel> {

    override fun execute(action: LinkActionModel): Observable<LinkActionModel> {
        return Observable.just(
            action.copy(
                isOpening = !action.isOpening
            )
        )
    }
}
