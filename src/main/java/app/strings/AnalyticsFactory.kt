/*
 * Declares thirteen read-only journey strings: button titles, item status labels, empty-state
 * texts and action confirmations. JourneyStrings implements all of them.
 */
package app.strings

/**
 * The attendee journey (activities) texts.
 */
interface AnalyticsFactory {
    val skipButtonTitle: String
    val emptyTitle: String
    val completeButtonTitle: String
    val undoCompleteButtonTitle: String
    val incompleteStatus: String
    val emptySubtitle: String
    val completedStatus: String
    val skipSuccessMessage: String
    val showMoreButtonTitle: String
    val undoSuccessMessage: String
    val expiredStatus: String
    val skippedStatus: String
    val completeSuccessMessage: String
}
