/*
 * Pairs an action with an icon size into a view definition for display.
 */
package app.ui.element

import app.action.Action
import app.action.IconSize
import ui.element.ActionElementViewDefinition

fun createActionView(
    action: Action,
    actionViewStyle: IconSize,
) = ActionElementViewDefinition(action, actionViewStyle)
