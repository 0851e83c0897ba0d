/*
 * Pushes the app's open SQLCipher database to each subscriber when it subscribes, and again after
 * login, logout, a model clear, or the pref_has_run_restrictions_full preference turning true.
 * subscribeActual gives each observer its own DatabaseSubscription. That subscription is both the
 * observer's Disposable and the listener for the event bus, ModelBootstrap and shared preferences.
 * It registers those listeners through runOnMainThread when created and removes them on the first
 * dispose. Every trigger funnels into emitDatabase, and the shown code never calls onError or
 * onComplete.
 */
package app.data.schema

import android.content.SharedPreferences
import com.squareup.otto.Subscribe
import app.content.ModelBootstrap
import app.content.PreferenceStore
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.Observer
import app.setup.AppServices
import app.bus.EventBus
import app.sync.AttendeeSyncManager.LogoutCompletedEvent
import app.sync.AttendeeSyncManager.UserLoggedInEvent
import net.sqlcipher.database.SQLiteDatabase
import app.util.AppUtils.runOnMainThread
import java.util.concurrent.atomic.AtomicBoolean

open class DatabaseObservable : Observable<SQLiteDatabase>() {
    companion object

    /**
     * The AtomicBoolean value is the disposed flag: false while active, set to true by the first
     * dispose.
     */
    class DatabaseSubscription(private val observer: Observer<in SQLiteDatabase>) :
        AtomicBoolean(), Disposable, ModelBootstrap.ClearListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
        init {
            // Registration here and removal in dispose both go through runOnMainThread, so the two
            // run on the same thread.
            runOnMainThread { registerListeners(this@DatabaseSubscription) }
        }

        private fun registerListeners(subscription: DatabaseSubscription) {
            EventBus.register(subscription)
            ModelBootstrap.addListener(subscription)
            PreferenceStore.getDefault().sharedPrefs2
                .registerOnSharedPreferenceChangeListener(
                    subscription
                )
        }

        private fun unregisterListeners(subscription: DatabaseSubscription) {
            EventBus.unregister(subscription)
            ModelBootstrap.removeListener(subscription)
            PreferenceStore.getDefault().sharedPrefs2
                .unregisterOnSharedPreferenceChangeListener(
                    subscription
                )
        }

        override fun dispose() {
            // getAndSet returns the old value, so only the first dispose sees false and
            // unregisters; a later call finds true and does nothing.
            if (!getAndSet(true)) {
                val subscription = this@DatabaseSubscription
                runOnMainThread { unregisterListeners(subscription) }
            }
        }

        @Subscribe
        fun onAttendeeLogin(onAttendeeLogin: UserLoggedInEvent) {
            emitDatabase()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: LogoutCompletedEvent) {
            // Logout always emits at once below. If the restrictions flag is not yet true, a
            // one-shot listener also waits for it to become true, then removes itself and emits
            // again, so one logout can yield two emissions.
            val preferences = PreferenceStore.getDefault().sharedPrefs2
            if (!preferences.getBoolean("pref_has_run_restrictions_full", false)) {
                preferences
                    .registerOnSharedPreferenceChangeListener(object :
                        SharedPreferences.OnSharedPreferenceChangeListener {
                        override fun onSharedPreferenceChanged(
                            sharedPreferences: SharedPreferences,
                            key: String?
                        ) {
                            if ("pref_has_run_restrictions_full" == key &&
                                sharedPreferences.getBoolean(
                                    "pref_has_run_restrictions_full",
                                    false
                                )
                            ) {
                                sharedPreferences
                                    .unregisterOnSharedPreferenceChangeListener(this)
                                emitDatabase()
                            }
                        }
                    })
            }
            emitDatabase()
        }

        /**
         * Emits only when the changed key is pref_has_run_restrictions_full and its new value is
         * true; other keys and a false value are ignored.
         */
        override fun onSharedPreferenceChanged(
            sharedPreferences: SharedPreferences,
            key: String?
        ) {
            if ("pref_has_run_restrictions_full" == key && sharedPreferences.getBoolean(
                    "pref_has_run_restrictions_full",
                    false
                )
            ) {
                emitDatabase()
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        /**
         * ModelBootstrap calls this after a clear, so subscribers receive the database again.
         */
        override fun onClear() {
            emitDatabase()
        }

        fun emitDatabase() {
            // A data source is built from the app component on every call. A null database, or
            // optionalData that is not a SQLiteDatabase, sends nothing.
            val dataSource =
                getAppComponent2(
                    getEventBaseApplication(),
                    AppServices::class
                )
                    .createLocalDataSource()
            val db = dataSource.database
            val attempt2 = db?.optionalData
            // Only an open database is passed on.
            if (attempt2 is SQLiteDatabase && attempt2.isOpen) {
                observer.onNext(attempt2)
            }
        }
    }

    /**
     * onSubscribe must reach the observer before any onNext, so the subscription is handed over
     * first and the current database is emitted right after, on the subscribing thread.
     */
    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val subscription = DatabaseSubscription(observer)
        observer.onSubscribe(subscription)
        subscription.emitDatabase()
    }

}
