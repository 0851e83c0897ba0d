/*
 * Builds the recommendations feature's objects for one product and ties them to the current user's
 * encrypted database. initialize registers for bus events and opens the database, and login and
 * logout open it again. Each opened database is pushed through a BehaviorSubject that the local
 * store reads. The store and repository are created lazily, once per component, and shared by the
 * sync and recommendation use cases. Use cases and config are built new on each call. A finished
 * attendee sync triggers a recommendations sync.
 */
package recommendation.app

import android.annotation.SuppressLint
import app.data.DefaultRecommendationsApiRegistry
import app.favorites.EncryptedDatabaseManager
import app.recommendations.DefaultRecommendationsUseCase
import app.recommendations.DefaultSyncRecommendationsUseCase
import app.recommendations.FilteredRecommendationsUseCase
import app.recommendations.RecommendationMapper
import app.recommendations.RecommendationsProvider
import app.recommendations.RecommendationsStream
import app.recommendations.SyncUseCase
import app.util.AppUtils
import app.util.Logger
import app.bus.EventBus
import app.data.ItemRepository
import app.sync.AttendeeSyncManager
import com.squareup.otto.Subscribe
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import net.sqlcipher.database.SQLiteDatabase
import recommendations.store.DatabaseRecommendationsLocalStore
import recommendations.store.RecommendationsLocalStore
import app.recommendations2.DefaultRecommendationsRepository
import app.recommendations2.RecommendationsRepository

open class RecommendationsAppComponent constructor(private val product: ProductCore) :
    RecommendationsComponent {
    /**
     * A BehaviorSubject replays its latest database to each new subscriber, so a store created
     * later still sees a database published earlier. It holds nothing until the first open
     * succeeds.
     */
    private val databaseSubject: BehaviorSubject<SQLiteDatabase?> = BehaviorSubject.create()
    /**
     * One registry per component; the lazy-init class caches the API into it through getRegistry.
     */
    private val registry: DefaultRecommendationsApiRegistry = DefaultRecommendationsApiRegistry()

    /**
     * Created on first access and kept for the component's lifetime; open so a subclass can supply
     * its own store.
     */
    open val cache: RecommendationsLocalStore by lazy {
        DatabaseRecommendationsLocalStore(databaseSubject)
    }

    /**
     * Built over the single cache and registry, so every use case created below works on the same
     * stored recommendations.
     */
    open val repository: RecommendationsRepository by lazy {
        DefaultRecommendationsRepository(getRegistry(), cache)
    }

    // opens the database of the current user off the main thread and publishes it
    @SuppressLint("CheckResult")
    private fun newUserDatabase() {
        // The work runs on the io scheduler because of subscribeOn. An error is only logged and
        // leaves the subject holding whatever database it had before.
        Single.create { source: io.reactivex.SingleEmitter<SQLiteDatabase> ->
            val manager: EncryptedDatabaseManager = EncryptedDatabaseManager.getInstance()
            manager.registerTable(RecommendationTable)
            source.onSuccess(manager.getDatabase())
        }
            .subscribeOn(Schedulers.io())
            .subscribe({ database: SQLiteDatabase ->
                databaseSubject.onNext(
                    database
                )
            }) { e: Throwable ->
                Logger.debug(
                    "DefaultRecommendationsAppComponent",
                    "newUserDatabase: " + e.message
                )
            }
    }

    /**
     * Wraps the stream from createRecommendationSyncer with a new config and the product's access
     * restriction validator. Each call gives new instances, with only the repository shared.
     */
    override fun createRecommendationsUseCase(): RecommendationsProvider {
        return FilteredRecommendationsUseCase(
            createRecommendationSyncer(), createConfig(), product.getAccessRestrictionValidator()
        )
    }

    override fun initialize() {
        // The @Subscribe handlers below receive events only after this registration, which is
        // posted to the main thread.
        AppUtils.runOnMainThread { EventBus.register(this) }
        newUserDatabase()
    }

    override fun createSyncUseCase(): SyncUseCase {
        return DefaultSyncRecommendationsUseCase(createConfig(), repository)
    }

    open fun createRecommendationSyncer(): RecommendationsStream {
        return DefaultRecommendationsUseCase(
            createConfig(), repository, RecommendationMapper()
        )
    }

    override fun getRegistry(): ItemRepository {
        return registry
    }

    override fun createConfig(): RecommendationConfig {
        // Each call returns a new config whose getters read Settings when called, so setting
        // changes show on the next read.
        return RemoteRecommendationConfig()
    }

    @Subscribe
    fun onLogin(login: AttendeeSyncManager.UserLoggedInEvent) {
        // Opening again on login publishes the new user's database and replaces the previous one
        // in the subject.
        newUserDatabase()
    }

    @Subscribe
    fun onLogout(logout: AttendeeSyncManager.LogoutCompletedEvent) {
        newUserDatabase()
    }

    @Subscribe
    fun onSyncAllData(syncAllData: AttendeeSyncManager.SyncCompletedEvent) {
        // A new helper, with its own coroutine scope, is created for each completed sync event.
        RecommendationSyncHelper().syncRecommendations()
    }

    companion object
}
