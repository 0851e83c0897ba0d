package app.analytics.events

/**
 * Properties of an analytics event, by name.
 */
typealias AnyMap = Map<String, Any?>
