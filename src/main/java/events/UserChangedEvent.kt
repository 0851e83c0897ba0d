package events

/**
 * Posted on app.bus.EventBus when the signed-in user's roles were stored.
 */
class UserChangedEvent
