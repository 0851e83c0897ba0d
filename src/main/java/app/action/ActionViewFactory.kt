/*
 * Builds the UI element definition that shows an action at a chosen IconSize.
 */
package app.action

import ui.element.ActionElementViewDefinition

interface ActionViewFactory<T : Action> {
    fun createView(action: T, iconSize: IconSize): ActionElementViewDefinition
}
