package app.tracking;

/**
 * Posted on app.bus.EventBus when the set of beacon regions the attendee is in changes (an
 * arrival, dwell or departure action); the radar screen reloads on it.
 */
public class AnalyticsEvent {
}
