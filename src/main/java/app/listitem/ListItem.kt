package app.listitem

/**
 * A row of the event list: an event, or a text such as a group header.
 */
interface ListItem
