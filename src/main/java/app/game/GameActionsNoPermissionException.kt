/*
 * Exception type whose only state is an optional message, defaulting to null.
 */
package app.game

data class GameActionsNoPermissionException(override val message: String? = null) : Exception()
