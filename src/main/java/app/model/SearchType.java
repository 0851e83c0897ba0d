/*
 * Four search categories, INDEX, ATTENDEE, VENUE and EVENT, with no behavior attached.
 */
package app.model;

public enum SearchType {
    INDEX,
    ATTENDEE,
    VENUE,
    EVENT
}
