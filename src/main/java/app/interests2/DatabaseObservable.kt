/*
 * Pushes the app's open SQLCipher database to an RxJava observer on subscribe and again after each
 * ModelBootstrap clear callback. Each subscription owns a DatabaseDisposable, which adds itself as
 * a clear listener when constructed and removes itself on its first dispose.
 */
package app.interests2

import app.content.ModelBootstrap
import app.extensions.getAppComponent2
import app.extensions.getEventBaseApplication
import app.setup.AppServices
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.atomic.AtomicBoolean

/*
 * Convenience class which makes the database availability easily consumable.
 *
 */
class DatabaseObservable: Observable<SQLiteDatabase>() {

  override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
    val disposable = DatabaseDisposable(observer)
    observer.onSubscribe(disposable)
    disposable.loadDatabase()
  }

  private class DatabaseDisposable(private val observer: Observer<in SQLiteDatabase>):
      AtomicBoolean(), Disposable, ModelBootstrap.ClearListener {

    init {
      ModelBootstrap.addListener(this)
    }

    /**
     * Builds a fresh local data source through the app component on every call and emits only when
     * its database payload is an SQLiteDatabase that is open; otherwise nothing is sent, neither
     * an error nor completion.
     */
    fun loadDatabase() {
      val dataSource = getAppComponent2(
              getEventBaseApplication(), AppServices::class
      ).createLocalDataSource()

      val database = dataSource.database

      if (database != null) {
        val sqLiteDatabase = database.optionalData as? SQLiteDatabase

        if (sqLiteDatabase != null && sqLiteDatabase.isOpen) {
          observer.onNext(sqLiteDatabase)
        }
      }
    }

    override fun dispose() {
      // The atomic flip guards against removing the listener twice when dispose is called
      // repeatedly.
      if (!getAndSet(true)) {
        ModelBootstrap.removeListener(this)
      }
    }

    override fun onClear() {
      loadDatabase()
    }

    override fun isDisposed(): Boolean {
      return get()
    }
  }
}
