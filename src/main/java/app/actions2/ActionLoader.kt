/*
 * Builds one action per registered action type for a single object and collects them into a list.
 * The registry gives each type's factory, and each factory creates the action for the identifier.
 */
package app.actions2

import app.action.Action
import app.action.ActionFactory
import app.action.ActionRegistry
import app.action.ActionType
import io.reactivex.Observable
import io.reactivex.Single
import com.pritelor.core.model.ObjectIdentifier

/** @suppress */
public open class ActionLoader(private val actionsRegistry: ActionRegistry) {
    /**
     * An empty set, or one whose types are all unregistered, gives a Single holding an empty list.
     */
    public open fun loadActions(
        actionTypes: Set<ActionType>,
        objectIdentifier: ObjectIdentifier,
    ): Single<List<Action>> {
        // Action types without a registered factory are skipped
        val sources = actionTypes.mapNotNull { getRegistry().find(it)?.getFactory() }

        // toList waits for every factory to finish, and any exception thrown while creating an
        // action fails the whole Single.
        return Observable
            .fromIterable(sources)
            .map { fetchActionFor(objectIdentifier, it) }
            .toList()
    }

    private fun fetchActionFor(
        objectIdentifier: ObjectIdentifier,
        actionFactory: ActionFactory<*>,
    ): Action {
        return actionFactory.create(objectIdentifier)
    }

    /**
     * Each call to loadActions looks up the registry anew, so an override takes effect on the next
     * load.
     */
    protected open fun getRegistry(): ActionRegistry {
        return this.actionsRegistry
    }
}
