/*
 * Wraps the EncryptedDatabaseManager singleton as an Observable that emits it on subscription and
 * again whenever ModelBootstrap reports a clear or the event bus delivers a logout-completed
 * event. Each subscriber gets its own emitter, which registers with both sources on the main
 * thread and unregisters there on dispose.
 */
package app.discover3

import com.squareup.otto.Subscribe
import app.content.ModelBootstrap
import io.reactivex.disposables.Disposable
import app.bus.EventBus
import app.favorites.EncryptedDatabaseManager
import io.reactivex.Observable
import io.reactivex.Observer
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import java.util.concurrent.atomic.AtomicBoolean

class ValueObservable : Observable<EncryptedDatabaseManager>() {
    override fun subscribeActual(observer: Observer<in EncryptedDatabaseManager>) {
        ValueEmitter(observer).also {
            observer.onSubscribe(it)
            // onSubscribe comes first so the observer holds the disposable before the first value
            // arrives.
            it.emitValue()
        }
    }

    class ValueEmitter(
        private val observer: Observer<in EncryptedDatabaseManager>
    ) : AtomicBoolean(), Disposable, ModelBootstrap.ClearListener {
        init {
            // Listener registration happens on the main thread.
            AppUtils.runOnMainThread { scheduleOnSubscribe(this) }
        }

        override fun onClear() {
            emitValue()
        }

        companion object {
            private fun scheduleOnSubscribe(emitter: ValueEmitter) {
                EventBus.register(emitter)
                ModelBootstrap.addListener(emitter)
            }
            private fun scheduleOnDispose(emitter: ValueEmitter) {
                EventBus.unregister(emitter)
                ModelBootstrap.removeListener(emitter)
            }
        }

        override fun dispose() {
            // getAndSet lets only the first dispose call unregister, even when several threads
            // call it.
            if (!getAndSet(true)) {
                AppUtils.runOnMainThread { scheduleOnDispose(this) }
            }
        }

        fun emitValue() {
            // The instance is fetched on each emission, so observers see whatever getInstance
            // returns at that moment.
            observer.onNext(EncryptedDatabaseManager.getInstance())
        }

        override fun isDisposed() = get()

        @Suppress("UNUSED_PARAMETER")
        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeSyncManager.LogoutCompletedEvent) {
            emitValue()
        }
    }
}
