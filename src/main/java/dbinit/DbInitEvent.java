package dbinit;

/**
 * Posted on app.bus.EventBus by ModelBootstrap once the database init tasks (settings, access
 * restrictions, session table) have finished.
 */
public class DbInitEvent {
}
