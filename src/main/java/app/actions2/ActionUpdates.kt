/*
 * Merges the update streams of the factories registered for the given action types into one
 * stream. Types without a factory add no stream.
 */
package app.actions2

import app.action.Action
import app.action.ActionFactory
import app.action.ActionRegistry
import app.action.ActionType
import io.reactivex.Observable
import io.reactivex.ObservableSource

/** @suppress */
public open class ActionUpdates(private val actionsRegistry: ActionRegistry) {
    /**
     * flatMap subscribes to all factory streams at once, so updates from different types
     * interleave as they arrive. An error from any one of them ends the merged stream.
     */
    public open fun observeUpdates(actionTypes: Set<ActionType>): Observable<Action> = actionTypes
        .mapNotNull { actionType ->
            getRegistry()
                .find(actionType)
                ?.getFactory()
        }
        .let { Observable.fromIterable(it) }
        .flatMap(this::toUpdates)

    /**
     * The identity map passes each item through unchanged and returns it as an ObservableSource of
     * Action.
     */
    private fun toUpdates(factory: ActionFactory<*>): ObservableSource<Action> = factory.createObservable().map { it }

    protected open fun getRegistry(): ActionRegistry {
        return this.actionsRegistry
    }
}
