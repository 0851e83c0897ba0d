package app.events

/**
 * Posted on the event bus once the push channel exists.
 */
class ChannelCreatedEvent
