/*
 * Implements the boolean callback with an empty body, so subclasses override only what they need.
 */
package app.login

import app.adapter.BooleanCallback

/**
 * The result of a login asked for from a screen (the roles list, the roles row of the menu): the
 * screens follow a login through the sync manager's bus events, so the result itself needs nothing more.
 */
open class LoginListener : BooleanCallback {
    override fun onResult(isFavorite: Boolean?) {
    }
}
