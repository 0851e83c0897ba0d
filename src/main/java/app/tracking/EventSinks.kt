/*
 * Marker interface with three singleton sink variants and no members.
 */
package app.tracking

interface EventSinks {
    object SilentSink : EventSinks

    object UnavailableSink : EventSinks

    object EmptySink : EventSinks
}
