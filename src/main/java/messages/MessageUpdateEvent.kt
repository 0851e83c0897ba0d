package messages

/**
 * Posted on the app bus when the messages have changed; subscribers reload their message views.
 */
class MessageUpdateEvent
