/*
 * Flattens multi-line text: trims common indentation, then turns newlines into spaces.
 */
package app.text

fun String.replaceNewlines(): String = trimIndent().replace("\n", " ")
