/*
 * Results reported for loading an event: Complete, or one of four error reasons.
 */
package app.eventselection

enum class EventStatus {
    Complete,
    ErrorInvalidEvent,
    ErrorPastEvent,
    ErrorUpcomingEvent,
    ErrorAppUpgradeRequired
}
