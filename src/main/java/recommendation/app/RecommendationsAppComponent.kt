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
import bus.EventBusRegistry
import com.pritelor.core.model.ProductCore
import com.pritelor.library.feature.recommendations.app.data.local.RecommendationTable
import events.AppEvents
import net.sqlcipher.database.SQLiteDatabase
import recommendations.store.DatabaseRecommendationsLocalStore
import recommendations.store.RecommendationsLocalStore
import app.recommendations2.DefaultRecommendationsRepository
import app.recommendations2.RecommendationsRepository

open class RecommendationsAppComponent constructor(private val product: ProductCore) :
    RecommendationsComponent {
    /**
     * Holds the current user's database; the local store reads it from here, so a new user
     * database replaces the old one for it.
     */
    private val databaseSubject: ky.a_2<SQLiteDatabase> = ky.a_2.X0()
    private val registry: DefaultRecommendationsApiRegistry = DefaultRecommendationsApiRegistry()

    /**
     * Open and lazy so subclasses can swap the store and it is built on first use.
     */
    open val cache: RecommendationsLocalStore by lazy {
        DatabaseRecommendationsLocalStore(databaseSubject)
    }

    /**
     * Shares one registry and cache with every use case built by this component.
     */
    open val repository: RecommendationsRepository by lazy {
        DefaultRecommendationsRepository(getRegistry(), cache)
    }

    // opens the database of the current user off the main thread and publishes it
    @SuppressLint("CheckResult")
    private fun newUserDatabase() {
        // Registers the table before getDatabase so the table is part of the database that is
        // opened.
        gx.z_2.e { source: gx.a0_2<SQLiteDatabase> ->
            val manager: EncryptedDatabaseManager = EncryptedDatabaseManager.getInstance()
            manager.registerTable(RecommendationTable)
            source.onSuccess(manager.getDatabase())
        }
            .r(jy.a_2.c())
            .p({ database: SQLiteDatabase ->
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

    override fun createRecommendationsUseCase(): RecommendationsProvider {
        return FilteredRecommendationsUseCase(
            createRecommendationSyncer(), createConfig(), product.getAccessRestrictionValidator()
        )
    }

    override fun initialize() {
        // Event registration is posted to the main thread; the database open starts right away.
        AppUtils.runOnMainThread { EventBusRegistry.register(this) }
        newUserDatabase()
    }

    override fun createSyncUseCase(): SyncUseCase {
        // Each call builds a new use case with a fresh config but the shared repository.
        return DefaultSyncRecommendationsUseCase(createConfig(), repository)
    }

    open fun createRecommendationSyncer(): RecommendationsStream {
        return DefaultRecommendationsUseCase(
            createConfig(), repository, RecommendationMapper()
        )
    }

    override fun getRegistry(): DefaultRecommendationsApiRegistry {
        return registry
    }

    /**
     * Returns a new config each call; values are read from Settings on every getter.
     */
    override fun createConfig(): RecommendationConfig {
        return RemoteRecommendationConfig()
    }

    /**
     * Login and logout both reopen the database so the store follows the current user.
     */
    @et.h_2
    fun onLogin(login: AppEvents.UserLoggedInEvent) {
        newUserDatabase()
    }

    @et.h_2
    fun onLogout(logout: AppEvents.LogoutCompletedEvent) {
        newUserDatabase()
    }

    /**
     * A finished full data sync triggers a recommendation sync in the background.
     */
    @et.h_2
    fun onSyncAllData(syncAllData: AppEvents.SyncCompletedEvent) {
        RecommendationSyncHelper().syncRecommendations()
    }

    companion object
}
