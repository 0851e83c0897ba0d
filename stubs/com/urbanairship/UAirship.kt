// Stand-in for Urban Airship's UAirship (com.urbanairship:urbanairship-core), not served here.
// Only the members the app calls: shared(callback), shared(), isFlying, the privacy manager,
// the push manager, the action registry and the named user.
// takeOff runs the Autopilot's ready callback and then the waiting callbacks on
// the main thread's next turn; a ready callback of a flying airship runs there too, never inside
// the caller (InboxMessageSource asks in its init, before its own listener field is set).
package com.urbanairship

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.urbanairship.actions.ActionRegistry
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.channel.NamedUser
import com.urbanairship.push.PushManager

class UAirship private constructor(val options: AirshipConfigOptions) {
    val channel = AirshipChannel()
    val privacyManager = PrivacyManager(options.enabledFeatures)
    private val pushManager = PushManager()
    private val actionRegistry = ActionRegistry()
    private val namedUser = NamedUser(channel)

    fun getPushManager(): PushManager = pushManager
    fun getActionRegistry(): ActionRegistry = actionRegistry
    fun getNamedUser(): NamedUser = namedUser

    fun interface OnReadyCallback {
        fun onAirshipReady(airship: UAirship)
    }

    companion object {
        private var instance: UAirship? = null
        private val waiting = mutableListOf<OnReadyCallback>()

        /** Runs the callback on the main thread's next turn when flying, otherwise once takeOff has finished. */
        @JvmStatic
        fun shared(callback: OnReadyCallback) {
            val airship = synchronized(waiting) { instance ?: null.also { waiting.add(callback) } }
            airship?.let { Handler(Looper.getMainLooper()).post { callback.onAirshipReady(it) } }
        }

        @JvmStatic
        fun shared(): UAirship = instance ?: throw IllegalStateException("Take off must be called before shared()")

        @JvmStatic
        fun isFlying(): Boolean = instance != null

        /** Flies on the main thread's next turn, as the library finishes taking off asynchronously. */
        @JvmStatic
        fun takeOff(context: Context, options: AirshipConfigOptions, ready: OnReadyCallback?) {
            // Every call makes a new airship and replaces the shared one, while Airship ignores a
            // takeOff once it is flying or taking off.
            Handler(Looper.getMainLooper()).post {
                val airship = UAirship(options)
                ready?.onAirshipReady(airship)
                val callbacks = synchronized(waiting) {
                    instance = airship
                    waiting.toList().also { waiting.clear() }
                }
                callbacks.forEach { it.onAirshipReady(airship) }
            }
        }

        /** Lands the shared instance (and empties the message center), so a new process takes off again. */
        @JvmStatic
        fun land() {
            synchronized(waiting) { instance = null; waiting.clear() }
            com.urbanairship.messagecenter.MessageCenter.reset()
        }
    }
}
