/*
 * Pairs an action type with a Boolean function run with an Action as receiver.
 */
package app.action

open class ActionEntry(
    val actionType: ActionType,
    val function: Action.() -> Boolean
)
