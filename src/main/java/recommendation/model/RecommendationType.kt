/*
 * Kinds a recommendation item can have, as exposed through its type property.
 */
package recommendation.model

enum class RecommendationType {
    ATTENDEE_JOURNEY,
    WELCOME,
    WELCOME_LOGGEDIN,
    FEATURED_SESSIONS,
    RECOMMENDATIONS,
    UP_NEXT,
    UNKNOWN
}
