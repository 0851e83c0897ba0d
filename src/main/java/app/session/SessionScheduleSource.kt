/*
 * Supplies the session-status key string; SessionConfig reads it from Settings.
 */
package app.session

interface SessionScheduleSource {
    val sessionStatusKey: String
}
