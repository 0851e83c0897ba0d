package app.attendee

/**
 * Posted on the event bus after the attendee's data was fetched and saved.
 */
class AttendeeDataUpdatedEvent
