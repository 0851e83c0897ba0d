package app.actions

import app.action.ActionRegistry
import app.actions2.ActionExecutor
import app.actions2.ActionLoader
import app.actions2.ActionUpdates
import app.actions2.BatchActionLoader
import app.component.AppComponent

/**
 * Holds the registry that features register their action providers with, and the executor and
 * loaders that work on it.
 */
open class ActionComponent : AppComponent {
    open val actionRegistry: ActionRegistry by lazy { ActionRegistry() }

    open val executor: ActionExecutor by lazy { ActionExecutor(actionRegistry) }

    open val actionLoader: ActionLoader by lazy { ActionLoader(actionRegistry) }

    open val batchActionLoader: BatchActionLoader by lazy { BatchActionLoader(actionRegistry) }

    open val actionUpdates: ActionUpdates by lazy { ActionUpdates(actionRegistry) }
}
