package app.game;

/**
 * Thrown when the logged-in attendee has no access to the game (connections) feature.
 */
public class NoPermissionException extends Exception {
}
