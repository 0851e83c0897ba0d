package session

/**
 * First Eventbase session of the current user, or null when signed out or none exists.
 */
val UserManager.mainAccount: EventbaseSession?
    get() = session?.accounts?.filterIsInstance(EventbaseSession::class.java)?.firstOrNull()

val User?.mainAccount: EventbaseSession?
    get() = this?.accounts?.filterIsInstance(EventbaseSession::class.java)?.firstOrNull()

val UserManager.profile: Profile?
    get() = session?.profile
