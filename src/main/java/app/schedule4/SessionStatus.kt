package app.schedule4

/** The session status shown on a session (the "session_status" JSON object), as SessionStatusModel. */
typealias SessionStatus = SessionStatusModel
