package session

data class User(val id: Long,
                val profile: Profile?,
                val roles: List<Role>,
                val accounts: Set<AuthSession>) {

    /**
     * Sessions sharing a type keep only the last one.
     */
    private val accountsByKey = accounts.associateBy { it.type }

    /** The accounts under the name the sign-in code reads (LoginRequest). */
    val authSessions: Set<AuthSession> get() = accounts
}
