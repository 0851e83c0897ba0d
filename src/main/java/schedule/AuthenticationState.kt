package schedule

/**
 * Values run from no authentication through to a logged-in user.
 */
enum class AuthenticationState {
    NOT_AUTHENTICATED, // No Authentication for this content
    REQUESTED,
    AUTHENTICATING,
    AUTHENTICATED, // The Current User is logged in
}
