/*
 * Holds an image URL with its height and width.
 */
package app.welcome

data class WelcomeImage(
    val url: String,
    val height: Int,
    val width: Int
)
