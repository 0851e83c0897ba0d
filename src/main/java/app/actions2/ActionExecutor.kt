/*
 * Runs one action by looking up the executor registered for its type and delegating to it. An
 * unregistered type, a missing executor or one that fails the cast becomes an error emitted on the
 * returned stream, not a thrown exception.
 */
package app.actions2

import app.action.Action
import app.action.ActionExecutor as TypeExecutor
import app.action.ActionRegistry
import io.reactivex.Observable

/** @suppress */
public open class ActionExecutor(private val actionsRegistry: ActionRegistry) {
    /**
     * Fails with IllegalArgumentException when the type is unregistered.
     */
    public open fun execute(action: Action): Observable<Action> =
        @Suppress("UNCHECKED_CAST")
        (getRegistry().find(action.type)?.getExecutor() as? TypeExecutor<Action>)
            ?.execute(action)
            ?: Observable.error(IllegalArgumentException("Unknown action"))

    /**
     * Every lookup goes through this method, so a subclass can override it to supply another
     * registry.
     */
    protected open fun getRegistry(): ActionRegistry {
        return this.actionsRegistry
    }
}
