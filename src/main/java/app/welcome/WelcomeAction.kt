/*
 * Holds a deep link and the text shown for a welcome action.
 */
package app.welcome

data class WelcomeAction(
    val deepLink: String,
    val text: String
)
