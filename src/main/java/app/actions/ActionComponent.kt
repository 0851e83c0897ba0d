/*
 * An open class whose services are all lazy and built on first use, so a subclass can replace any
 * of them.
 */
package app.actions

import app.action.ActionRegistry
import app.actions2.ActionExecutor
import app.actions2.ActionLoader
import app.actions2.ActionUpdates
import app.actions2.BatchActionLoader
import app.component.AppComponent
import actions.view.ActionViewFactory2
import actions.view.DefaultDimens
import ui.element.DimensionProvider
import ui.element.ViewDefinitionFactory

/**
 * Holds the registry that features register their action providers with, and the executor and
 * loaders that work on it.
 */
open class ActionComponent : AppComponent {
    /**
     * The executor and loaders below read this property, so they all share this one registry, or a
     * subclass's override of it.
     */
    open val actionRegistry: ActionRegistry by lazy { ActionRegistry() }

    open val executor: ActionExecutor by lazy { ActionExecutor(actionRegistry) }

    open val actionLoader: ActionLoader by lazy { ActionLoader(actionRegistry) }

    open val batchActionLoader: BatchActionLoader by lazy { BatchActionLoader(actionRegistry) }

    open val actionUpdates: ActionUpdates by lazy { ActionUpdates(actionRegistry) }

    /** The sizes of the action views. */
    open fun dimensionProvider(): DimensionProvider = DefaultDimens()

    /** The action views of every screen come from ViewDefinitionFactory.getFactory(): set it at start. */
    override fun initialize() {
        // Runs once at component start, before any screen asks the factory for an action view.
        ViewDefinitionFactory.setFactory(ActionViewFactory2(dimensionProvider()))
    }
}
