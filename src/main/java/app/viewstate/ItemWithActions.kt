/*
 * Declares an identifiable item that carries action states keyed by action type.
 */
package app.viewstate

import app.action.Action
import app.action.ActionType
import com.pritelor.core.model.Identifiable

interface ItemWithActions : Identifiable {
  val states: Map<ActionType, Action>

  fun withStates(states: Map<ActionType, Action>): ItemWithActions
}
