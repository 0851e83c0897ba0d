/*
 * Lists four activity states: skipped, incomplete, completed and unknown.
 */
package app.attendee

enum class ActivityStatus {
    SKIPPED,
    INCOMPLETE,
    COMPLETED,
    UNKNOWN
}
