package app.nav

import app.base.BackHandler

/**
 * Receives rendered NavViewState objects and also acts as a BackHandler.
 */
interface NavView : BackHandler {
    fun render(state: NavViewState)
}
