/*
 * Immutable snapshot for rendering; the defaults describe an empty, error-free screen with an
 * IndependentTask command.
 */
package app.nav

import app.task.IndependentTask

data class NavViewState(
    val loading: Boolean = false,
    val replaceInfo: NavCommand = IndependentTask(),
    val title: String = "",
    val debugText: String? = null,
    val error: Throwable? = null
)
