/*
 * Holds an event name with its property map, compared by value.
 */
package app.analytics2

data class Event(val name: String, val properties: Map<String, Any?>)
