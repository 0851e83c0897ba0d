/*
 * Emits the current EncryptedDatabaseManager instance to each subscriber right away, then again
 * whenever a logout-completed event arrives on the EventBus or ModelBootstrap reports a clear.
 * Each subscription gets its own AttendeeLogoutObserver, which also serves as the Disposable and
 * uses its AtomicBoolean value as the disposed flag. Registering with the bus and the bootstrap
 * listener list is posted to the main thread. The matching unregistration is posted there too, and
 * it runs only if registration actually happened.
 */
package app.datastore

import app.content.ModelBootstrap
import app.bus.EventBus
import app.favorites.EncryptedDatabaseManager
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class AttendeeLogoutObservable : Observable<EncryptedDatabaseManager>() {
    override fun subscribeActual(observer: Observer<in EncryptedDatabaseManager>) {
        val attendeeObserver = AttendeeLogoutObserver(observer)
        observer.onSubscribe(attendeeObserver)
        // The first value goes out before the posted registration has necessarily run, so the
        // subscriber gets the current state even if no event follows.
        attendeeObserver.emitCurrentState()
    }

    class AttendeeLogoutObserver(
            private val observer: Observer<in EncryptedDatabaseManager>
    ) : AtomicBoolean(), Disposable, ModelBootstrap.ClearListener {

        /** Set once the posted registration has run; a dispose before it has nothing to unregister, and none follows. */
        @Volatile private var registered = false

        init {
            // Listener registration happens on the main thread.
            AppUtils.runOnMainThread { if (!get()) { register(this); registered = true } }
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call post an unregistration, even if dispose
            // is called repeatedly or concurrently.
            if (!getAndSet(true)) {
                AppUtils.runOnMainThread { if (registered) unregister(this) }
            }
        }

        override fun onClear() = emitCurrentState()

        fun emitCurrentState() = observer.onNext(EncryptedDatabaseManager.getInstance())

        override fun isDisposed() = get()

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeSyncManager.LogoutCompletedEvent) {
            emitCurrentState()
        }

        companion object {
            private fun register(attendeeObserver: AttendeeLogoutObserver) {
                EventBus.register(attendeeObserver)
                ModelBootstrap.addListener(attendeeObserver)
            }

            private fun unregister(attendeeObserver: AttendeeLogoutObserver) {
                EventBus.unregister(attendeeObserver)
                ModelBootstrap.removeListener(attendeeObserver)
            }
        }
    }
}
