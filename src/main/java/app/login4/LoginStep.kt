/*
 * Steps of a login attempt: idle, then submitting, then done.
 */
package app.login4

sealed class LoginStep {
    object Idle : LoginStep()
    object Submitting : LoginStep()
    object Done : LoginStep()
}
