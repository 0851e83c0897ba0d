package app.listitem

/**
 * A text row of the event list, such as a group header.
 */
data class TextItem(val text: String) : ListItem
