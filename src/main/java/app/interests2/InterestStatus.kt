/*
 * Interest states, including locked objects and objects that cannot be marked.
 */
package app.interests2

enum class InterestStatus {
    Interested,
    NotInterested,
    Locked,
    CannotBeInterested
}
