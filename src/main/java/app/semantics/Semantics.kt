/*
 * A single hook: implementations turn a label, possibly null, into the line that is shown.
 */
package app.semantics

/** Texts of the share card (ShareCardRenderer): the app's label line. */
interface Semantics {
    fun formatLabel(label: String?): String
}
