/*
 * Asks each registered factory for the actions of a whole list of objects and emits each factory's
 * resulting list separately.
 */
package app.actions2

import app.action.Action
import app.action.ActionFactory
import app.action.ActionRegistry
import app.action.ActionType
import io.reactivex.Observable
import io.reactivex.ObservableSource
import com.pritelor.core.model.ObjectIdentifier

/** @suppress */
public open class BatchActionLoader(private val actionsRegistry: ActionRegistry) {
    /**
     * flatMap merges the factory streams, so lists arrive in completion order rather than in type
     * order. An empty or fully unregistered set completes without emitting anything.
     */
    public open fun loadActionsBatch(
        actionTypes: Set<ActionType>,
        objectIdentifiers: List<ObjectIdentifier>,
    ): Observable<List<Action>> = actionTypes
        .mapNotNull { actionType ->
            getRegistry()
                .find(actionType)
                ?.getFactory()
        }
        .let { Observable.fromIterable(it) }
        .flatMap { fetchBatchFor(objectIdentifiers, it) }

    // A failing factory yields an empty list instead of an error
    private fun fetchBatchFor(
        objectIdentifiers: List<ObjectIdentifier>,
        actionProvider: ActionFactory<*>,
    ): ObservableSource<List<Action>> = actionProvider
        .createAll(objectIdentifiers)
        .map { it.let(this::passThrough) }
        .onErrorReturnItem(emptyList())

    /**
     * Returns the same list instance unchanged.
     */
    private fun passThrough(action: List<Action>): List<Action> = action

    /**
     * All factory lookups in loadActionsBatch go through this override point.
     */
    protected open fun getRegistry(): ActionRegistry {
        return this.actionsRegistry
    }
}
