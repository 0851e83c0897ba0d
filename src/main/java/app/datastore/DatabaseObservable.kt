/*
 * Emits the local SQLCipher database to each subscriber at subscription and again on every
 * ModelBootstrap clear. It emits only when the data source currently holds an open SQLiteDatabase;
 * otherwise that emission is silently skipped. Each DatabaseObserver adds itself as a clear
 * listener in its constructor, before onSubscribe is called. It removes itself on the first
 * dispose and uses its AtomicBoolean value as the disposed flag.
 */
package app.datastore

import app.content.ModelBootstrap
import app.extensions.getAppComponent
import app.extensions.getEventBaseApplication
import app.setup.AppServices
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.atomic.AtomicBoolean

class DatabaseObservable : Observable<SQLiteDatabase>() {
    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val databaseObserver = DatabaseObserver(observer)
        observer.onSubscribe(databaseObserver)
        databaseObserver.emitOpenDatabase()
    }

    private class DatabaseObserver(private val observer: Observer<in SQLiteDatabase>) :
            AtomicBoolean(), Disposable, ModelBootstrap.ClearListener {

        init {
            ModelBootstrap.addListener(this)
        }

        // Emits the current local database only if it is an open SQLCipher database.
        fun emitOpenDatabase() {
            val component =
                    getEventBaseApplication().getAppComponent(AppServices::class)
            // A data source is built through the app component on each call, so every emission
            // reads whatever database the source holds at that moment.
            val localDataSource = component.createLocalDataSource().database
            localDataSource?.optionalData?.takeIf { it is SQLiteDatabase }
                    ?.let { it as SQLiteDatabase }
                    ?.let {
                        // A closed database becomes null here, which stops the chain so nothing is
                        // emitted.
                        if (it.isOpen) return@let it
                        else return@let null
                    }
                    ?.let {
                        observer.onNext(it)
                    }
        }

        override fun dispose() {
            // getAndSet ensures the listener is removed only once, however many times dispose is
            // called.
            if (!getAndSet(true)) {
                ModelBootstrap.removeListener(this)
            }
        }

        override fun onClear() = emitOpenDatabase()

        override fun isDisposed() = get()
    }
}
