package app.live;

/**
 * Posted on app.bus.EventBus by SessionSync when the live counts of sessions were fetched anew.
 */
public class LiveCountsChangedEvent {
}
