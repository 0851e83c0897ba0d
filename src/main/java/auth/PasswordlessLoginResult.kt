/*
 * A when over the three constants needs no else branch.
 */
package auth

/**
 * Outcome of asking for a passwordless login email: sent, failed, or rejected until the attendee
 * passes the recaptcha challenge.
 */
enum class PasswordlessLoginResult {
    Success,
    Failure,
    Rejected,
}
