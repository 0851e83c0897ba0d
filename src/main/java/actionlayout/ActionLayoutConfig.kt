/*
 * Holds the action types for the primary and secondary slots, empty by default.
 */
package actionlayout

import app.action.ActionType

data class ActionLayoutConfig(
  val primaryActions: Set<ActionType> = emptySet(),
  val secondaryActions: Set<ActionType> = emptySet()
)
