/*
 * Emits the EncryptedDatabaseManager singleton to an RxJava observer once on subscribe, then again
 * on each logout-completed bus event or ModelBootstrap clear callback. Each subscription gets its
 * own LogoutListener, which serves as both the Disposable and the listener. It registers on the
 * main thread when built and unregisters there on dispose.
 */
package app.interests2

import com.squareup.otto.Subscribe
import app.content.ModelBootstrap
import app.bus.EventBus
import app.favorites.EncryptedDatabaseManager
import app.sync.AttendeeSyncManager
import app.util.AppUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Convenience observable hooked up to a logout.
 *
 */
class AttendeeLogoutObservable: Observable<EncryptedDatabaseManager>() {

  override fun subscribeActual(observer: Observer<in EncryptedDatabaseManager>) {
    val disposable = LogoutListener(observer)
    observer.onSubscribe(disposable)
    // This first emission runs at once on the subscribing thread, possibly before the posted
    // main-thread registration has happened.
    disposable.emitEvent()
  }

  class LogoutListener(
          private val observer: Observer<in EncryptedDatabaseManager>
  ): AtomicBoolean(), Disposable, ModelBootstrap.ClearListener {

    init {
      AppUtils.runOnMainThread {
        EventBus.register(this)
        ModelBootstrap.addListener(this)
      }
    }

    override fun dispose() {
      // getAndSet returns the previous flag, so only the first of repeated dispose calls
      // unregisters.
      if (!getAndSet(true)) {
        AppUtils.runOnMainThread {
          EventBus.unregister(this)
          ModelBootstrap.removeListener(this)
        }
      }
    }

    override fun isDisposed(): Boolean {
      return get()
    }

    override fun onClear() {
      emitEvent()
    }

    fun emitEvent() {
      observer.onNext(EncryptedDatabaseManager.getInstance())
    }

    /**
     * Bus-delivered; fires only while registered with EventBus.
     */
    @Subscribe
    fun onAttendeeLogout(onAttendeeLogout: AttendeeSyncManager.LogoutCompletedEvent) {
      emitEvent()
    }
  }
}
