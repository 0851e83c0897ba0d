/*
 * The result is typed Any?, so it carries no item type of its own.
 */
package app.actionable

import app.action.Action
import app.action.ActionType

/**
 * An item that carries actions: withActions gives a copy holding the given actions, or null to keep
 * the item unchanged.
 */
interface Actionable {
    fun withActions(actionsMap: Map<ActionType, Action>?): Any?
}
