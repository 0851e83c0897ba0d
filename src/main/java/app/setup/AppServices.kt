/*
 * Builds the schedule and attendee database stack: per-database managers, HTTP-backed download
 * services, update, cleanup and sync use cases, repositories and the locale observer. Shared
 * pieces sit behind lazy values, and dependencies resolve themselves on first access, so no call
 * order is needed. A lazy that needs another simply reads it, for example the schedule service
 * forces the HTTP builder. Methods named create* return a new object on each call, built around
 * those shared pieces, while open* hand back the one cached update use case.
 */
package app.setup

import android.content.Context
import app.access.CleanupConfig
import app.access.DatabaseAccess
import app.access.DatabaseCleanupUseCase
import app.access.DatabaseLocaleObserver
import app.access.DatabaseUpdateUseCase
import app.api.ApiEndpoint
import app.attendee2.AttendeeDatabaseAccessUseCase
import app.attendee2.AttendeeDatabaseManager
import app.attendee2.AttendeeDatabaseSyncUseCase
import app.attendee2.PreferencePasswordStorage
import app.component.AppComponent
import app.extensions.getAppComponent
import app.config2.AppConfig
import app.content.GlobalPrefs
import app.content.ModelBootstrap
import app.database2.DatabaseLegacyMigration
import app.database2.DatabaseManager
import app.database2.DatabaseService
import app.database3.ScheduleDatabaseAccess
import app.database3.ScheduleDatabaseAssetCopier
import app.database3.ScheduleDatabaseManager
import app.database3.ScheduleRepository
import app.sync.AttendeeSyncManager
import com.pritelor.core.model.AppInfoProvider
import com.pritelor.core.model.ServiceLocator
import com.pritelor.core.model.ProductCore
import com.pritelor.database.attendee.AttendeeDatabaseService
import com.pritelor.database.schedule.ScheduleDatabaseService
import encryption.SecurePreferenceRegistry
import http.interceptors.ApiClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import session.UserManager
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Creates the database services and use cases of the app.
 *
 * The HTTP client builder, the database managers and services, the update use cases and the
 * legacy migration are each created once, on first use.
 *
 * @see [AppInitializer] for starting the created components
 */
open class AppServices(
    private val context: Context,
    private val product: ProductCore
) : AppComponent {

    /**
     * Both services call build() on this one builder, so their clients share the app headers, the
     * UserManager authenticator, the HTTPS upgrade, the HTTP cache and the one-minute read
     * timeout.
     */
    private val sessionComponentLazy = lazy {
        val info = product.getAppComponent(AppInfoProvider::class.java)
        ApiClient.Builder().withAppHeaders(info)
            .withAuthenticator(product.getAppComponent(UserManager::class.java))
            .withHttpsUpgrade()
            .withHttpCache(context)
            .createClientBuilder()
            .readTimeout(Duration.ofMinutes(1))
    }

    /**
     * The schedule and attendee managers use the same files root and IO dispatcher; only the
     * attendee manager also gets a preference-based password storage.
     */
    private val databaseLazy = lazy {
        val dispatcher = Dispatchers.IO
        val root = File(ModelBootstrap.getFilesPath(context))
        val info = product.getAppComponent(AppInfoProvider::class.java)
        ScheduleDatabaseManager(dispatcher, root, info)
    }

    private val cacheLazy = lazy {
        val dispatcher = Dispatchers.IO
        val root = File(ModelBootstrap.getFilesPath(context))
        val info = product.getAppComponent(AppInfoProvider::class.java)
        val storage = PreferencePasswordStorage(context)
        AttendeeDatabaseManager(dispatcher, root, info, storage)
    }

    /**
     * ApiEndpoint.getBaseUrl() is read only once, when the lazy first runs, so a base URL that
     * changes later does not reach this service.
     */
    private val scheduleServiceLazy = lazy {
        ScheduleDatabaseService(
            ApiEndpoint.getBaseUrl(),
            getSessionComponent().build()
        )
    }

    private val attendeeServiceLazy = lazy {
        val user = product.getAppComponent(UserManager::class.java)
        AttendeeDatabaseService(
            context,
            user,
            ApiEndpoint.getBaseUrl(),
            getSessionComponent().build()
        )
    }

    /**
     * Each update use case owns a SupervisorJob scope, so one failed child coroutine does not
     * cancel its siblings; the scope lives as long as this cached instance. This one pairs the
     * schedule manager with the schedule service.
     */
    private val primaryRepoLazy = lazy {
        DatabaseUpdateUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getDatabaseStore(),
            getScheduleService(),
            createCachePolicy(),
            ClockMillisSupplier
        )
    }

    /**
     * The attendee counterpart of the primary use case: attendee manager, attendee service and its
     * own new CachePolicy.
     */
    private val secondaryRepoLazy = lazy {
        DatabaseUpdateUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getCacheStore(),
            getAttendeeService(),
            createCachePolicy(),
            ClockSupplier
        )
    }

    /**
     * First use creates both database managers, because the migration takes both of them.
     */
    private val shortcutManagerLazy = lazy {
        DatabaseLegacyMigration(
            context,
            product.getAppComponent(SecurePreferenceRegistry::class.java),
            product.getAppComponent(AppInfoProvider::class.java),
            ServiceLocator(),
            getDatabaseStore(),
            getCacheStore()
        )
    }

    /**
     * ClockSupplier, ClockMillisSupplier and TimeSupplier all return wall-clock milliseconds; each
     * consumer gets its own object.
     */
    private object ClockSupplier : () -> Long {
        override fun invoke() = System.currentTimeMillis()
    }

    private object ClockMillisSupplier : () -> Long {
        override fun invoke() = System.currentTimeMillis()
    }

    /**
     * The flag is read on every invocation, so the sync use case always sees the current attendee
     * list visibility.
     */
    private object ConfigFlagSupplier : () -> Boolean {
        override fun invoke(): Boolean {
            return AttendeeSyncManager.getInstance().isAttendeeListVisible
        }
    }

    private object TimeSupplier : () -> Long {
        override fun invoke() = System.currentTimeMillis()
    }

    /**
     * AppInitializer observes this access to post an attendee sync event whenever another database
     * appears.
     */
    fun createLocalSource(): DatabaseAccess {
        return AttendeeDatabaseAccessUseCase(getCacheStore())
    }

    /**
     * AppInitializer calls cleanUpDatabases on this new instance once per initialize.
     */
    fun createSyncManager(): DatabaseCleanupUseCase {
        return DatabaseCleanupUseCase(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            getDatabaseStore(),
            product.getAppComponent(AppInfoProvider::class.java),
            createCachePolicy(),
            TimeSupplier
        )
    }

    /**
     * AppInitializer registers this as component callbacks; it shares the cached primary update
     * use case with createRepository.
     */
    fun createComponentCallbacks(): DatabaseLocaleObserver {
        return DatabaseLocaleObserver(
            CoroutineScope(SupervisorJob() + Dispatchers.IO),
            GlobalPrefs.getInstance(),
            getDatabaseStore(),
            openPrimaryRepo()
        )
    }

    /**
     * Only the asset copier is new per call; the manager, migration and update use case are
     * shared.
     */
    fun createRepository(): ScheduleRepository {
        return ScheduleRepository(
            getDatabaseStore(),
            getShortcutManager(),
            createAssetStore(),
            openPrimaryRepo()
        )
    }

    fun createCatalogRepository(): AttendeeDatabaseSyncUseCase {
        return AttendeeDatabaseSyncUseCase(
            getCacheStore(),
            getSecondaryRepo(),
            product.getAppComponent(AppInfoProvider::class.java),
            ConfigFlagSupplier
        )
    }

    /**
     * Open so a subclass can supply another config; each caller gets a fresh instance.
     */
    open fun createCachePolicy(): CleanupConfig = CachePolicy()

    class CachePolicy : CleanupConfig {
        // Both values are computed on each read, so an AppConfig change shows on the next access.
        override val maxAge: Duration
            get() = Duration.ofDays(7)

        // Seconds from AppConfig converted to milliseconds, e.g. 30 becomes 30000.
        override val maxCount: Long
            get() = TimeUnit.SECONDS.toMillis(AppConfig.getDatabaseCheckMinDelaySeconds().toLong())
    }

    open fun createUpgradeMessages(): UpgradeMessages = UpgradeMessages()

    /**
     * Returns the same cached instance on every call, unlike the create* methods.
     */
    fun openPrimaryRepo(): DatabaseUpdateUseCase {
        return getPrimaryRepo()
    }

    fun createLocalDataSource(): DatabaseAccess {
        return ScheduleDatabaseAccess(getDatabaseStore())
    }

    fun openSecondaryRepo(): DatabaseUpdateUseCase {
        return getSecondaryRepo()
    }

    /**
     * Default Kotlin lazy is synchronized, so concurrent first calls still build a single
     * instance.
     */
    private fun getSessionComponent(): OkHttpClient.Builder {
        return sessionComponentLazy.value
    }

    private fun getDatabaseStore(): DatabaseManager {
        return databaseLazy.value
    }

    private fun getScheduleService(): DatabaseService {
        return scheduleServiceLazy.value
    }

    private fun getPrimaryRepo(): DatabaseUpdateUseCase {
        return primaryRepoLazy.value
    }

    private fun getCacheStore(): DatabaseManager {
        return cacheLazy.value
    }

    private fun getAttendeeService(): DatabaseService {
        return attendeeServiceLazy.value
    }

    private fun createAssetStore(): ScheduleDatabaseAssetCopier {
        return ScheduleDatabaseAssetCopier(context.assets, getDatabaseStore())
    }

    private fun getSecondaryRepo(): DatabaseUpdateUseCase {
        return secondaryRepoLazy.value
    }

    private fun getShortcutManager(): DatabaseLegacyMigration {
        return shortcutManagerLazy.value
    }

}
