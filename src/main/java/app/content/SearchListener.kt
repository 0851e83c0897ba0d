/*
 * Holds two flags recording whether search or close was clicked.
 */
package app.content

data class SearchListener(
    val searchClicked: Boolean,
    val closeClicked: Boolean
)
