/*
 * The main account is the first PlatformSession among a user's accounts, or null when there is
 * none or no user.
 */
@file:JvmName("UserKt")

package session

val UserManager.mainAccount: PlatformSession?
    get() = session?.accounts?.filterIsInstance(PlatformSession::class.java)?.firstOrNull()

val User?.mainAccount: PlatformSession?
    get() = this?.accounts?.filterIsInstance(PlatformSession::class.java)?.firstOrNull()

val UserManager.profile: Profile?
    get() = session?.profile
