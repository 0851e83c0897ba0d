package app.events;

/**
 * Posted on the event bus when the user asks for a sync from the action bar's sync button
 * (analytics.SyncProgressController).
 */
public class SyncRequestEvent {
}
