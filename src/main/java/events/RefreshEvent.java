package events;

/**
 * Bus event: content changed on the server (a push arrived), screens showing it may reload.
 */
public class RefreshEvent {
}
