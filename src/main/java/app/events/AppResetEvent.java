package app.events;

/**
 * Posted on app.bus.EventBus by ModelBootstrap after the app state was cleared and reloaded from
 * the event database.
 */
public class AppResetEvent {
}
