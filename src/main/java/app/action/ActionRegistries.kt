/*
 * Every method looks up the provider by the action's type and casts it unchecked to
 * ActionProvider<Action>, so each registered provider must accept the actions of the type it is
 * registered for. A missing provider gives a fallback instead of an error: the generic action
 * view, false, or no handler call at all.
 */
package app.action

import android.app.Activity
import app.ui.element.createActionView
import ui.element.ActionElementViewDefinition

/**
 * Runs an action through the provider registered for its type: the view that shows it, and the
 * handler that acts on it in an activity.
 */
object ActionRegistries {
    /** The provider's view of the action; a plain action view when its type has no provider. */
    @Suppress("UNCHECKED_CAST")
    fun viewDefinition(registry: ActionRegistry, style: IconSize, action: Action): ActionElementViewDefinition {
        // The elvis operator returns early with createActionView's generic view when find gives
        // null.
        val provider = registry.find(action.type) as ActionProvider<Action>? ?: return createActionView(action, style)
        // The provider's model builds the view from the same action and style.
        return provider.getModel().createView(action, style)
    }

    /** Whether the handler of the action's type takes it; false when its type has no provider. */
    @Suppress("UNCHECKED_CAST")
    fun shouldQueue(registry: ActionRegistry, action: Action): Boolean =
        (registry.find(action.type) as ActionProvider<Action>?)?.getHandlerFactory()?.canHandle(action) ?: false

    /** Hands the action to its type's handler, which calls back with the action it activates. */
    @Suppress("UNCHECKED_CAST")
    fun queue(registry: ActionRegistry, activity: Activity, action: Action, callback: (Action) -> Unit) {
        (registry.find(action.type) as ActionProvider<Action>?)?.getHandlerFactory()?.handle(activity, action, callback)
    }
}
