package app.actions2

import app.action.Action
import app.action.ActionHandler
import app.action.ActionRegistry
import app.reactive.Observable2

/** @suppress */
public open class ActionExecutor(private val actionsRegistry: ActionRegistry) {
    /**
     * Fails with IllegalArgumentException when the type is unregistered or its executor is not an
     * ActionHandler.
     */
    public open fun execute(action: Action): Observable2<Action> =
        (getRegistry().find(action.type)?.executor as? ActionHandler)
            ?.execute(action)
            ?: Observable2.error(IllegalArgumentException("Unknown action"))

    /**
     * Overridable so subclasses can supply a different registry per call.
     */
    protected open fun getRegistry(): ActionRegistry {
        return this.actionsRegistry
    }
}
