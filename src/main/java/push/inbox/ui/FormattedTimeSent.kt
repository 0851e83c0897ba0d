/*
 * Holds a sent time as on-screen text plus spoken accessibility text.
 */
package push.inbox.ui

data class FormattedTimeSent(
    val text: String,
    val contentDescription: String,
)
