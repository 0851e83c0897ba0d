/*
 * Names a link action; as a data class, equal names compare equal.
 */
package app.links

import app.action.ActionType

data class LinkActionType(private val typeName: String) : ActionType {
    override fun getName() = typeName
}
