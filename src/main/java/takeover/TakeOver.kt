package takeover

import app.action.Action
import app.action.ActionHandler
import app.action.ActionRegistry

/**
 * Whether an invoked action is taken over by a screen: the handler registered for its type says
 * it can handle the action in its current state.
 */
@Suppress("UNCHECKED_CAST")
fun ActionRegistry.canTakeOver(action: Action): Boolean =
    (find(action.type)?.getHandlerFactory() as? ActionHandler<Action>)?.canHandle(action) ?: false
