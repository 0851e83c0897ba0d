package app.events;

/**
 * Posted on app.bus.EventBus to retry the event database download (DBDownloadControllerImpl
 * checks the database again).
 */
public class RetryDownloadEvent {
}
