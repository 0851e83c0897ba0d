package app.eventselection

/**
 * The key of one group of an event list; a group with a key gets a header item before its events.
 */
data class GroupKey(val title: String)
