/*
 * Each collection of flow() registers its own receiver on the given context. It emits
 * ZonedDateTime.now() on each of the three broadcasts until the collector cancels. The value
 * property reads the clock on every access, in the system default zone.
 */
package session.today

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import java.time.ZonedDateTime
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * The current time for the today screen: now, then again on every minute tick and whenever the
 * clock or the time zone is changed.
 */
open class CurrentTimeFlow(private val context: Context) {

    /** The time now. */
    open val value: ZonedDateTime get() = ZonedDateTime.now()

    open fun flow(): Flow<ZonedDateTime> = callbackFlow {
        // Emits before registering, so a collector gets a time without waiting up to a minute for
        // the first tick.
        trySend(ZonedDateTime.now())
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                trySend(ZonedDateTime.now())
            }
        }
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_TIME_TICK)
            addAction(Intent.ACTION_TIME_CHANGED)
            addAction(Intent.ACTION_TIMEZONE_CHANGED)
        }
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Suspends until the collector cancels, then unregisters, so the receiver does not outlive
        // the flow.
        awaitClose { context.unregisterReceiver(receiver) }
    }
}
