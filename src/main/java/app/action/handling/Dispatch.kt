/*
 * Checks with shouldQueue before calling queue, so a handler receives only actions it accepts.
 */
package app.action.handling

import androidx.fragment.app.FragmentActivity
import app.action.Action
import app.action.ActionRegistries
import app.action.ActionRegistry

/**
 * Dispatches a take-over action to the handler registered for its type; onNavigate gets the action
 * the handler moves on to. False when no registered handler takes the action.
 */
fun dispatch(registry: ActionRegistry, context: FragmentActivity, model: Action, onNavigate: (Action) -> Unit): Boolean {
    if (!ActionRegistries.shouldQueue(registry, model)) return false
    // A true return means only that the handler took the action; it may call onNavigate later.
    ActionRegistries.queue(registry, context, model, onNavigate)
    return true
}
