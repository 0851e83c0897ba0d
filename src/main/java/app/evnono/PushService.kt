/*
 * The contract for a push backend: start it, switch registration, read the token and device id,
 * and hold the opt-in flag.
 */
package app.evnono

interface PushService {
    fun start()

    fun setRegistrationEnabled(value: Boolean)

    fun getPushToken(): String?

    fun getDeviceId(): String?

    fun isSupported(): Boolean

    /**
     * Implementations may persist this value, so it survives restarts.
     */
    var isOptedIn: Boolean
}
